/*
 * Property editor that maps the int data-bit constants of gnu.io.SerialPort to the labels 5 to 8
 * and back. getJavaInitializationString returns the constant's qualified name, so generated code
 * refers to the library constant and not to its number.
 */
package at.cyvevel.elektronik.schnittstellen;

import gnu.io.SerialPort;

import java.beans.PropertyEditorSupport;

public class PropertyDatabitsEditor extends PropertyEditorSupport
{
	private int databit;
	private String[] databits = 
		{"5","6","7","8"};

	public void setValue(Object o)
	{
		// Expects an Integer; another type throws ClassCastException and null throws
		// NullPointerException.
		databit = ((Integer)o).intValue();
		firePropertyChange();
	}

	public Object getValue()
	{
		return new Integer(databit);
	}
	
	@Override
	public String[] getTags()
	{
		return databits;
	}

	public String getAsText()
	{
		// Any value other than the four constants is shown as unbekannt.
		switch(databit)
		{
			case SerialPort.DATABITS_5:
				return databits[0];
			case SerialPort.DATABITS_6:
				return databits[1];
			case SerialPort.DATABITS_7:
				return databits[2];
			case SerialPort.DATABITS_8:
				return databits[3];
			default:
				return "unbekannt";
		}
	}
	
	public void setAsText(String text) throws IllegalArgumentException
	{
		// Text is compared with the tag strings; any other text, including an empty one, falls
		// back to 8 data bits instead of throwing.
		if(text.equalsIgnoreCase(databits[0]))
			databit = SerialPort.DATABITS_5;
		else if(text.equalsIgnoreCase(databits[1]))
			databit = SerialPort.DATABITS_6;
		else if(text.equalsIgnoreCase(databits[2]))
			databit = SerialPort.DATABITS_7;
		else if(text.equalsIgnoreCase(databits[3]))
			databit = SerialPort.DATABITS_8;
		else
			databit = SerialPort.DATABITS_8;
			
		firePropertyChange();
	}

	public String getJavaInitializationString() 
	{
		switch(databit)
		{
			case SerialPort.DATABITS_5:
				return "gnu.io.SerialPort.DATABITS_5";
			case SerialPort.DATABITS_6:
				return "gnu.io.SerialPort.DATABITS_6";
			case SerialPort.DATABITS_7:
				return "gnu.io.SerialPort.DATABITS_7";
			case SerialPort.DATABITS_8:
				return "gnu.io.SerialPort.DATABITS_8";
			default:
				return "unbekannt";
		}
	}
}
