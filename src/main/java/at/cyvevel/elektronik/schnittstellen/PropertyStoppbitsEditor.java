/*
 * Property editor that maps the SerialPort stop-bit constants to the labels 1, 1 1/2 and 2 and
 * back, and gives generated code the qualified constant name.
 */
package at.cyvevel.elektronik.schnittstellen;

import gnu.io.SerialPort;

import java.beans.PropertyEditorSupport;

	public class PropertyStoppbitsEditor extends PropertyEditorSupport 
{
	private int stoppbits;
	private String[] texte = 
		{"1","1 1/2","2"};

	public void setValue(Object o)
	{
		stoppbits = ((Integer)o).intValue();
		firePropertyChange();
	}

	public Object getValue()
	{
		return new Integer(stoppbits);
	}

	public String getAsText()
	{
		// The case order differs from the array order: STOPBITS_2 maps to texte[2] and
		// STOPBITS_1_5 to texte[1].
		switch (stoppbits)
		{
			case SerialPort.STOPBITS_1:
				return texte[0];
			case SerialPort.STOPBITS_2:
				return texte[2];
			case SerialPort.STOPBITS_1_5:
				return texte[1];
			default:
				return "unbekannt";
		}
	}
	
	public void setAsText(String s) throws IllegalArgumentException
	{
		// The label for one and a half bits has a space and a slash and must match as a whole; any
		// other text falls back to one stop bit.
		if(s.equalsIgnoreCase(texte[0]))
			stoppbits = SerialPort.STOPBITS_1;
		else if(s.equalsIgnoreCase(texte[1]))
			stoppbits = SerialPort.STOPBITS_1_5;
		else if(s.equalsIgnoreCase(texte[2]))
			stoppbits = SerialPort.STOPBITS_2;
		else
			stoppbits = SerialPort.STOPBITS_1;
		firePropertyChange();
	}
	
	public String[] getTags()
	{
		return texte;
	}
	
	public String getJavaInitializationString() 
	{
		switch (stoppbits)
		{
			case SerialPort.STOPBITS_1:
				return "gnu.io.SerialPort.STOPBITS_1";
			case SerialPort.STOPBITS_2:
				return "gnu.io.SerialPort.STOPBITS_2";
			case SerialPort.STOPBITS_1_5:
				return "gnu.io.SerialPort.STOPBITS_1_5";
			default:
				return "unbekannt";
		}
	}
}
