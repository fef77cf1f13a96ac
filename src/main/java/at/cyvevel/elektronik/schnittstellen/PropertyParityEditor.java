/*
 * Property editor that maps the SerialPort parity constants for none, even and odd to the labels
 * kein, gerade and ungerade and back; any other parity value is shown as unbekannt.
 */
package at.cyvevel.elektronik.schnittstellen;

import gnu.io.SerialPort;

import java.beans.PropertyEditorSupport;

	public class PropertyParityEditor extends PropertyEditorSupport 
{
	private int parity;
	private String[] texte = 
		{"kein","gerade","ungerade"};

	public void setValue(Object o)
	{
		parity = ((Integer)o).intValue();
		firePropertyChange();
	}

	public Object getValue()
	{
		return new Integer(parity);
	}

	public String getAsText()
	{
		// The labels are indexed by meaning and not by case order: odd maps to texte[2] and even
		// to texte[1].
		switch (parity)
		{
			case SerialPort.PARITY_NONE:
				return texte[0];
			case SerialPort.PARITY_ODD:
				return texte[2];
			case SerialPort.PARITY_EVEN:
				return texte[1];
			default:
				return "unbekannt";
		}
	}
	
	public void setAsText(String s) throws IllegalArgumentException
	{
		// Text that matches no label falls back to no parity instead of throwing.
		if(s.equalsIgnoreCase(texte[0]))
			parity = SerialPort.PARITY_NONE;
		else if(s.equalsIgnoreCase(texte[1]))
			parity = SerialPort.PARITY_EVEN;
		else if(s.equalsIgnoreCase(texte[2]))
			parity = SerialPort.PARITY_ODD;
		else
			parity = SerialPort.PARITY_NONE;
			
		firePropertyChange();
	}
	
	public String[] getTags()
	{
		return texte;
	}
	
	public String getJavaInitializationString() 
	{
		switch (parity)
		{
			case SerialPort.PARITY_NONE:
				return "gnu.io.SerialPort.PARITY_NONE";
			case SerialPort.PARITY_ODD:
				return "gnu.io.SerialPort.PARITY_ODD";
			case SerialPort.PARITY_EVEN:
				return "gnu.io.SerialPort.PARITY_EVEN";
			default:
				return "unbekannt";
		}
	}
}
