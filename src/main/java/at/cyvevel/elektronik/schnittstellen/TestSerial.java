/*
 * Console test: the user picks a port, then all serial port names are printed and the class
 * registers itself for both kinds of events. It then sends Hallo: over and over and prints each
 * received line until the line E arrives or receiving returns null, and finally disconnects.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.util.ArrayList;
import java.util.Iterator;

public class TestSerial implements CharacterListener, StringListener
{
	public static void main(String[] args) throws Exception
	{
		System.out.println("TestSerial...");
		// Starts with COM1; the selected port name replaces it before anything opens the port.
		SerielleSchnittstelle s = new SerielleSchnittstelle();
		String port = SerielleSchnittstelle.listAndSelectPort();
		if(port != null)
		{
			s.setPortName(port);
			System.out.println("Verf\u00fcgbare Serielle Ports:");
			ArrayList<String> ports = SerielleSchnittstelle.listPorts();
			Iterator<String> enumPorts = ports.iterator();
			while(enumPorts.hasNext())
			{
				String portName = enumPorts.next();
				System.out.println(portName);
			}

			TestSerial test = new TestSerial();
			// This call opens the port, so from here on the listener methods print each byte and
			// line on the reader thread while main waits in receiveString.
			s.addCharacterListener(test);
			s.addStringListener(test);
			String ein;
			do
			{
				s.sendString("Hallo:");
				ein = s.receiveString();
				System.out.println("Empfangen: "+ein);
			}
			while(ein != null && !ein.equals("E"));
			
			s.disconnect();
		}
	}

	@Override
	public void characterReceived(CharacterEvent event)
	{
		System.out.println("Test.Zeichenempfangen: "+event.getReceivedCharacter());
	}

	@Override
	public void stringReceived(StringEvent event)
	{
		System.out.println("Test.Stringempfangen: "+event.getStringReceived());
	}
}
