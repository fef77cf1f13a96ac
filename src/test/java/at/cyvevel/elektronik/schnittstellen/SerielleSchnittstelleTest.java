package at.cyvevel.elektronik.schnittstellen;

import static org.junit.Assert.*;

import gnu.io.SerialPort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.*;

import javax.swing.JOptionPane;

import org.junit.*;
import org.junit.rules.Timeout;

/**
 * Plays the device on the other end of the virtual port pair made by stubs/serial-device.sh, and
 * answers the dialogs on the X display with the keyboard, as a person would.
 */
public class SerielleSchnittstelleTest
{
	static final String PORT = System.getProperty("gnu.io.rxtx.SerialPorts");
	static final File DEVICE = new File(new File(PORT).getParentFile(), "ttyV1");
	static final int OK = KeyEvent.VK_ENTER;

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	Process socat;
	DataInputStream device;
	OutputStream deviceOut;
	SerielleSchnittstelle bean = new SerielleSchnittstelle(PORT);
	ExecutorService person = Executors.newSingleThreadExecutor();

	@Before
	public void startDevice() throws Exception
	{
		new File(PORT).delete();
		DEVICE.delete();
		socat = new ProcessBuilder("stubs/serial-device.sh", PORT, DEVICE.getPath()).start();
		while(!new File(PORT).exists() || !DEVICE.exists())
			Thread.sleep(20);
		device = new DataInputStream(new FileInputStream(DEVICE));
		deviceOut = new FileOutputStream(DEVICE);
	}

	@After
	public void stopDevice() throws Exception
	{
		bean.disconnect();
		person.shutdownNow();
		socat.destroy();
		socat.waitFor();
		device.close();
		deviceOut.close();
	}

	String fromDevice(int count) throws IOException
	{
		byte[] bytes = new byte[count];
		device.readFully(bytes);
		return new String(bytes, "ISO-8859-1");
	}

	void toDevice(String text) throws IOException
	{
		deviceOut.write(text.getBytes("ISO-8859-1"));
	}

	void open() throws IOException
	{
		bean.sendByte('?');
		assertEquals("?", fromDevice(1));
	}

	/**
	 * Answers the next dialog as a person would, with Enter for OK or Escape for Cancel, and gives
	 * back its message. The keys, not the mouse: without a window manager the dialog's bounds are
	 * at times stale.
	 */
	Future<Object> answer(final int key)
	{
		return person.submit(() -> {
			Robot robot = new Robot();
			while(true)
			{
				for(Window dialog : Window.getWindows())
				{
					JOptionPane pane = dialog.isShowing() ? find(dialog) : null;
					for(int i = 0; pane != null && dialog.isShowing(); i++)
					{
						Thread.sleep(300);
						if(i % 10 == 0 && dialog.isFocused())
						{
							robot.keyPress(key);
							robot.keyRelease(key);
						}
					}
					if(pane != null)
						return pane.getMessage();
				}
				Thread.sleep(100);
			}
		});
	}

	static JOptionPane find(Container container)
	{
		for(Component c : container.getComponents())
		{
			JOptionPane found = c instanceof JOptionPane ? (JOptionPane)c
				: c instanceof Container ? find((Container)c) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	/** Runs the job and gives back what it printed on System.out. */
	static String printedBy(Callable<?> job) throws Exception
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(printed, true));
		try
		{
			job.call();
		}
		finally
		{
			System.setOut(console);
		}
		return printed.toString();
	}

	@Test
	public void listsTheSerialPorts()
	{
		assertEquals(Arrays.asList(PORT), SerielleSchnittstelle.listPorts());
	}

	@Test
	public void selectsAPortInTheDialogOrNone() throws Exception
	{
		Future<Object> dialog = answer(OK);
		assertEquals(PORT, SerielleSchnittstelle.listAndSelectPort());
		assertEquals("Bitte w\u00e4hlen Sie den Portnamen der seriellen Schnittstelle aus:", dialog.get());

		answer(KeyEvent.VK_ESCAPE);
		assertNull(SerielleSchnittstelle.listAndSelectPort());

		socat.destroy();
		socat.waitFor();
		dialog = answer(OK);
		assertNull(SerielleSchnittstelle.listAndSelectPort());
		assertEquals("Keine seriellen Schnittstellen vorhanden!", dialog.get());
	}

	@Test
	public void opensWithTheBeanSettingsOnFirstUse() throws Exception
	{
		bean = new SerielleSchnittstelle(PORT, 19200, SerialPort.DATABITS_7, SerialPort.STOPBITS_2,
			SerialPort.PARITY_EVEN);
		assertFalse(bean.isConnected());
		open();
		assertTrue(bean.isConnected());
		Field comPort = SerielleSchnittstelle.class.getDeclaredField("comPort");
		comPort.setAccessible(true);
		SerialPort port = (SerialPort)comPort.get(bean);
		assertEquals(PORT, port.getName());
		assertArrayEquals(new int[] {19200, SerialPort.DATABITS_7, SerialPort.STOPBITS_2, SerialPort.PARITY_EVEN},
			new int[] {port.getBaudRate(), port.getDataBits(), port.getStopBits(), port.getParity()});
	}

	@Test
	public void unknownPortShowsAnErrorAndGivesUp() throws Exception
	{
		bean.setPortName(PORT + "X");
		Future<Object> dialog = answer(OK);
		assertEquals(-1, bean.receiveByte());
		assertTrue(dialog.get().toString().startsWith("Fehler beim \u00d6ffnen der Schnittstelle:"));
		answer(OK);
		assertNull(bean.receiveString());
		answer(OK);
		final List<Integer> heard = new Vector<Integer>();
		bean.addCharacterListener(e -> heard.add(e.getReceivedCharacter()));
		assertFalse(bean.isConnected());

		bean.setPortName(PORT);
		bean.setBaudRate(12345);
		answer(OK);
		bean.sendByte('?');
		assertFalse(bean.isConnected());
		bean.setBaudRate(9600);
		open();
		toDevice("z\r");
		assertEquals("z", bean.receiveString());
		assertEquals(Collections.emptyList(), heard);
	}

	@Test
	public void sendsBytesAndStringsWithTheChosenDelimiter() throws Exception
	{
		bean.sendByte('A');
		bean.sendString("Hallo");
		bean.setStringDelimiter(SerielleSchnittstelle.DELIMITER_CRLF);
		bean.sendString("x");
		bean.setStringDelimiter(SerielleSchnittstelle.DELIMITER_LF);
		bean.sendString("y");
		assertEquals("AHallo\rx\r\ny\n", fromDevice(12));
	}

	@Test
	public void receivesBytesInOrder() throws Exception
	{
		open();
		toDevice("\u0001\u00c8\rA");
		for(int b : new int[] {1, 200, 13, 65})
			assertEquals(b, bean.receiveByte());
	}

	@Test
	public void receivesLinesEndedByOneCrOrLfOrAPairOfThem() throws Exception
	{
		open();
		toDevice("A\rB\nC\r\nD\n\rE\r\rF\n");
		for(String line : new String[] {"A", "B", "C", "D", "E", "", "F"})
			assertEquals(line, bean.receiveString());
	}

	@Test
	public void tellsTheLatestListenerFirstAndNoRemovedOne() throws Exception
	{
		final List<String> heard = new Vector<String>();
		CharacterListener c1 = e -> heard.add("c1 " + e.getReceivedCharacter());
		CharacterListener c2 = e -> heard.add("c2 " + e.getReceivedCharacter());
		StringListener s1 = e -> heard.add("s1 " + e.getStringReceived());
		StringListener s2 = e -> heard.add("s2 " + e.getStringReceived());
		bean.addCharacterListener(c1);
		bean.addStringListener(s1);
		bean.addCharacterListener(c2);
		bean.addStringListener(s2);
		toDevice("a\r");
		while(heard.size() < 6)
			Thread.sleep(10);
		bean.removeCharacterListener(c2);
		bean.removeStringListener(s2);
		toDevice("b\n");
		while(heard.size() < 9)
			Thread.sleep(10);
		Thread.sleep(200);
		assertEquals(Arrays.asList("c2 97", "c1 97", "s2 a", "s1 a", "c2 13", "c1 13", "c1 98", "s1 b", "c1 10"),
			heard);
	}

	@Test
	public void disconnectsFromASilentDeviceAndOpensAgainOnSend() throws Exception
	{
		open();
		bean.disconnect();
		assertFalse(bean.isConnected());
		bean.sendString("wieder");
		assertEquals("wieder\r", fromDevice(7));
	}

	@Test
	public void loadsTheBundledNativeLibrary() throws Exception
	{
		URL classes = gnu.io.RXTXVersion.class.getProtectionDomain().getCodeSource().getLocation();
		assertTrue(classes.toString(), classes.getPath().endsWith("/classes/"));
		URL gnuIo = SerialPort.class.getProtectionDomain().getCodeSource().getLocation();
		String printed = printedBy(() ->
			Class.forName("gnu.io.RXTXVersion", true, new URLClassLoader(new URL[] {classes, gnuIo}, null)));
		assertTrue(printed, printed.contains("Loading RXTX for Linux 64bit...OK!"));
	}

	@Test
	public void testSerialTalksUntilE() throws Exception
	{
		String out = printedBy(() -> {
			answer(OK);
			Future<?> program = Executors.newSingleThreadExecutor().submit(() -> {
				TestSerial.main(new String[0]);
				return null;
			});
			assertEquals("Hallo:\r", fromDevice(7));
			toDevice("eins\r");
			assertEquals("Hallo:\r", fromDevice(7));
			toDevice("E\n");
			return program.get();
		});
		for(String line : new String[] {"Verf\u00fcgbare Serielle Ports:\n" + PORT + "\n", "Test.Zeichenempfangen: 101\n",
				"Test.Stringempfangen: eins\n", "Empfangen: eins\n", "Empfangen: E\n"})
			assertTrue(out, out.contains(line));
	}
}
