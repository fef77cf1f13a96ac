/*
 * Wraps one serial port of the gnu.io library; the settings are stored first, and the port is
 * opened by the first send, receive or listener registration. Once the port is open, a background
 * ReceiveThread reads bytes and passes each one to fireCharacterListenerCharacterReceived. That
 * method queues the byte for receiveByte, builds lines ended by CR or LF, queues each line for
 * receiveString and notifies the registered character and string listeners. Sending writes bytes
 * directly and adds the chosen delimiter. Errors are printed and shown in Swing dialogs instead of
 * thrown.
 */
package at.cyvevel.elektronik.schnittstellen;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

public class SerielleSchnittstelle implements Serializable
{
	private static final String VERSION = "1.6 (21.10.2010)";
	
	/**
	 * Line-end state: NORMAL after any other byte, CR_DONE after a CR ended a line, LF_DONE after
	 * an LF ended one; this lets a CR LF or LF CR pair end only one line.
	 */
	private static final int NORMAL = 0;
	
	private static final int CR_DONE = 1;
	
	private static final int LF_DONE = 2;

	private SerialPort comPort;
	
	/**
	 * Being transient, it is 0 after deserialization, which equals NORMAL.
	 */
	private transient int charState = NORMAL;

	private transient ReceiveThread receiveThread;
	
	private transient OutputStream out;
	
	/**
	 * Transient, so a deserialized instance reads false and opens the port again on its next use.
	 */
	private transient boolean connected = false;

	/**
	 * Characters of the line being built; it is null after a line ends and is created again at the
	 * next byte.
	 */
	private transient StringBuffer stringBuffer;
	
	private transient EventListenerList listenerList = new EventListenerList();

	/**
	 * Every received byte is put here with no bound; receiveByte takes from it, so bytes stay
	 * queued until they are taken.
	 */
	private transient LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();
	
	/**
	 * Each completed line, without its terminator, waits here for receiveString.
	 */
	private transient LinkedBlockingQueue<String> stringQueue =
		new LinkedBlockingQueue<String>();

	public static final int CR = 13;
	
	public static final int LF = 10;

	public static final int DELIMITER_CR = 0;
	
	public static final int DELIMITER_CRLF = 1;
	
	public static final int DELIMITER_LF = 2;
	
	private int baudRate;
	
	private int dataBits;
	
	private int stoppBits;
	
	private int parity;

	private String portName;
	
	/**
	 * No constructor sets this, so it starts at 0, DELIMITER_CR.
	 */
	private int stringDelimiter;

	public SerielleSchnittstelle()
	{
		this("COM1");
	}
	
	public SerielleSchnittstelle(String comPortName)
	{
		this(comPortName, 9600, SerialPort.DATABITS_8,
			SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
	}

	/**
	 * Only stores the settings; no port is opened until a call needs the connection.
	 */
	public SerielleSchnittstelle(String comPortName, int baudRate, int dataBits,
			int stoppBits, int parity)
	{
		setPortName(comPortName);
		setBaudRate(baudRate);
		setDataBits(dataBits);
		setStoppBits(stoppBits);
		setParity(parity);
		
		stringBuffer = null;
	}

	/**
	 * Returns only the names of serial ports. On failure it shows an error dialog and returns the
	 * names collected so far, which may be none.
	 */
	public static ArrayList<String> listPorts()
	{
		ArrayList<String> ports = new ArrayList<String>();
		try
		{
			Enumeration enumPorts = CommPortIdentifier.getPortIdentifiers();
			while(enumPorts.hasMoreElements())
			{
				CommPortIdentifier port =  (CommPortIdentifier)enumPorts.nextElement();
				if(port.getPortType() == CommPortIdentifier.PORT_SERIAL)
				{
					ports.add(port.getName());
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Konnte die Liste der Schnittstellen nicht holen:\n"+e.getMessage(), "Fehler",
				JOptionPane.ERROR_MESSAGE);
		}
		return ports;
	}
	
	/**
	 * Returns null when no port exists or the user cancels the dialog; the first port is
	 * preselected.
	 */
	public static String listAndSelectPort()
	{
		ArrayList<String> ports = listPorts();
		String[] portNames = new String[ports.size()];

		portNames = ports.toArray(portNames);
		if(portNames.length < 1)
		{
			JOptionPane.showMessageDialog(null, "Keine seriellen Schnittstellen vorhanden!", "Fehler", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		String portName = (String)JOptionPane.showInputDialog(null,
				"Bitte w\u00e4hlen Sie den Portnamen der seriellen Schnittstelle aus:",
				"Schnittstellen",  JOptionPane.QUESTION_MESSAGE, null, portNames, portNames[0]);
		return portName;
	}

	public int getBaudRate()
	{
		return baudRate;
	}

	public void setBaudRate(int baudRate)
	{
		this.baudRate = baudRate;
	}

	public int getDataBits()
	{
		return dataBits;
	}

	public void setDataBits(int dataBits)
	{
		this.dataBits = dataBits;
	}

	public int getStoppBits()
	{
		return stoppBits;
	}

	public void setStoppBits(int stoppBits)
	{
		this.stoppBits = stoppBits;
	}

	public int getParity()
	{
		return parity;
	}

	public void setParity(int parity)
	{
		this.parity = parity;
	}

	public String getPortName()
	{
		return portName;
	}

	public void setPortName(String portName)
	{
		this.portName = portName;
	}
	
	public void setStringDelimiter(int delimiter)
	{
		stringDelimiter = delimiter;
	}
	
	public int getStringDelimiter()
	{
		return stringDelimiter;
	}

	/**
	 * Synchronized so that calls at the same time open the port only once. If already connected it
	 * returns true at once; on failure it shows a dialog and returns false, and callers then just
	 * return.
	 */
	private synchronized boolean connect()
	{
		if(!connected)
	    {
	        try
		    {
	        	CommPortIdentifier portCOM = CommPortIdentifier.getPortIdentifier(getPortName());
	        	// Waits up to 5000 ms for the port if another owner holds it.
	        	comPort = (SerialPort) portCOM.open("SerielleSchnittstelle "+getPortName(), 5000);
	        	// The stored settings apply only here, so setters called while connected take
	        	// effect only after a disconnect and a new connect.
	        	comPort.setSerialPortParams(getBaudRate(), getDataBits(), getStoppBits(), getParity());
	        	// A read returns -1 after 100 ms without data, so the reader can see that it is stopped.
	        	comPort.enableReceiveTimeout(100);
	        	
	        	out = comPort.getOutputStream();
				
	        	// connected is set only after the reader thread has started. If an earlier step
	        	// throws, connected stays false and the port is closed again.
	        	receiveThread = new ReceiveThread(comPort.getInputStream());
	        	Thread t = new Thread(receiveThread);
	        	t.start();
	        	connected = true;
		    }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        	if(comPort != null)
	        		comPort.close();
	        	JOptionPane.showMessageDialog(null, "Fehler beim \u00d6ffnen der Schnittstelle:\n"+ex.getMessage(),
	        		"Fehler", JOptionPane.ERROR_MESSAGE);
	        	return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Does nothing when not connected. If closing throws an IOException, connected stays true.
	 */
	public void disconnect()
	{
		if(connected)
		{
			// Stops the reader first. Its read returns within the receive timeout, and stop waits
			// until the thread has exited, so close finds no read under way.
			receiveThread.stop();
			try
			{
				out.close();
				comPort.close();
				connected = false;
			}
			catch(IOException ex)
			{ }
		}
	}
	
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Opens the port if needed. OutputStream.write sends only the low eight bits of data. A write
	 * failure disconnects and shows a dialog.
	 */
	public void sendByte(int data)
	{
		if(!connect())
			return;
		try
		{
			out.write(data);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			disconnect();
			JOptionPane.showMessageDialog(null, "Beim Senden ist ein Fehler aufgetreten:\n"+e.getMessage(),
				"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void sendString(String data)
	{
		if(!connect())
			return;
		// getBytes uses the platform default charset, so a character outside ASCII may turn into
		// more than one byte.
		byte[] sendData = data.getBytes();
		for(int i = 0; i < sendData.length; i++)
		{
			// Stops once a failed sendByte has disconnected; otherwise the next sendByte would
			// open the port again and send the rest and the delimiter.
			if(!connected)
				return;
			sendByte(sendData[i]);
		}
		// The delimiter follows the payload: e.g. "AB" with DELIMITER_CRLF sends 65, 66, 13, 10.
		// Any other delimiter value sends nothing extra.
		switch(getStringDelimiter())
		{
		case DELIMITER_CR:
			sendByte(CR);
			break;
		case DELIMITER_CRLF:
			sendByte(CR);
			sendByte(LF);
			break;
		case DELIMITER_LF:
			sendByte(LF);
			break;
		default:
		}
	}

	/**
	 * Blocks until a byte is queued; returns -1 if the port can't be opened or the wait is
	 * interrupted.
	 */
	public int receiveByte()
	{
		if(!connect())
			return -1;
		int z = -1;
		try
		{
			z = queue.take();
		}
		catch(InterruptedException ex)
		{ }
		return z;
	}
	
	/**
	 * Blocks until a whole line is queued; returns null if the port can't be opened or the wait is
	 * interrupted.
	 */
	public String receiveString()
	{
		if(!connect())
			return null;
		String s = null;
		try
		{
			s = stringQueue.take();
		}
		catch(InterruptedException ex)
		{ }
		return s;
	}

	/**
	 * Registering opens the port, so bytes start to arrive; if opening fails, the listener is not
	 * added.
	 */
	public synchronized void addCharacterListener(CharacterListener listener)
	{
		if(!connect())
			return;
		// listenerList is transient; readObject makes a new one after deserialization.
		if(listenerList == null)
		{
			listenerList = new EventListenerList();
		}
		listenerList.add(CharacterListener.class, listener);
	}

	public synchronized void removeCharacterListener(CharacterListener listener)
	{
		listenerList.remove(CharacterListener.class, listener);
	}

	public synchronized void addStringListener(StringListener listener)
	{
		if(!connect())
			return;
		listenerList.add(StringListener.class, listener);
	}

	public synchronized void removeStringListener(StringListener listener)
	{
		listenerList.remove(StringListener.class, listener);
	}
	
	/**
	 * The transient queues and listener list are not deserialized, so they are made anew.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		listenerList = new EventListenerList();
		queue = new LinkedBlockingQueue<Integer>();
		stringQueue = new LinkedBlockingQueue<String>();
	}

	public static String getVersion()
	{
		return VERSION;
	}

	/**
	 * Runs on the reader thread. The line is queued before any listener is called.
	 * EventListenerList stores pairs of class and listener, so the loop steps by two from the end
	 * and calls the last-added listener first.
	 */
	private void fireStringListenerStringReceived(StringEvent evt)
	{
		try
		{
			stringQueue.put(evt.getStringReceived());
		}
		catch(InterruptedException ex)
		{ }
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length-2; i>=0; i-=2)
		{
			if(listeners[i]==StringListener.class)
			{
				((StringListener)listeners[i+1]).stringReceived(evt);
			}
		}
	}

	/**
	 * Runs on the reader thread for each byte. It queues the byte for receiveByte, then updates
	 * the line buffer and fires any line event, and only then notifies character listeners, so a
	 * line reaches string listeners before its terminator reaches character listeners.
	 */
	private void fireCharacterListenerCharacterReceived(CharacterEvent evt)
	{
		try
		{
			queue.put(new Integer(evt.getReceivedCharacter()));
		}
		catch(InterruptedException ex)
		{ }

		if(stringBuffer == null)
			stringBuffer = new StringBuffer();
		// CR LF or LF CR directly after each other end only one string
		if(evt.getReceivedCharacter() == CR)
		{
			if(charState == NORMAL || charState == CR_DONE)
			{
				StringEvent stringEvent = new StringEvent(this);
				stringEvent.setStringReceived(stringBuffer.toString());
				fireStringListenerStringReceived(stringEvent);
				stringBuffer = null;
				charState = CR_DONE;
			}
			else
				charState = NORMAL;
		}
		else if(evt.getReceivedCharacter() == LF)
		{
			if(charState == NORMAL || charState == LF_DONE)
			{
				StringEvent stringEvent = new StringEvent(this);
				stringEvent.setStringReceived(stringBuffer.toString());
				fireStringListenerStringReceived(stringEvent);
				stringBuffer = null;
				charState = LF_DONE;
			}
			else
				charState = NORMAL;
		}
		else
		{
			// Casting a byte value 0 to 255 to char gives the code point of the same number, i.e.
			// Latin-1 decoding.
			stringBuffer.append((char)evt.getReceivedCharacter());
			charState = NORMAL;
		}

		Object[] listeners = listenerList.getListenerList();


		for(int i = listeners.length-2; i>=0; i-=2)
		{
			if(listeners[i]==CharacterListener.class)
			{
				((CharacterListener)listeners[i+1]).characterReceived(evt);
			}
		}
	}

	/**
	 * Reads the port's input stream on its own thread until stopped; run holds this object's
	 * monitor for its whole run, and stop relies on that.
	 */
	private class ReceiveThread implements Runnable
	{
		private InputStream in;

		private volatile boolean isStopped = false;

		public ReceiveThread(InputStream in)
		{
			this.in = in;
		}

		public void stop()
		{
			// Set before the stream is closed, so an IOException that the close causes in run is
			// not printed.
			isStopped = true;
			try
			{
				in.close();
			}
			catch(IOException ex)
			{ }
			// Waits until run has ended, so that no read is under way when the port is closed.
			synchronized(this)
			{ }
		}

		public synchronized void run()
		{
			try
			{
				while(!isStopped)
				{
					// Waits up to the receive timeout for a byte. A -1 (nothing came) is skipped and
					// reading continues.
					int z = in.read();
					if(z != -1)
					{
						// The event source is this reader object, while string events name the
						// outer SerielleSchnittstelle as their source.
						CharacterEvent evt = new CharacterEvent(this);
						evt.setReceivedCharacter(z);
						fireCharacterListenerCharacterReceived(evt);
					}
				}
			}
			catch(IOException ex)
			{
				if(!isStopped)
					ex.printStackTrace();
			}
		}
	}
}
