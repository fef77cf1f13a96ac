/*
 * Property editor for a serial port name string that starts as COM1 and offers eight fixed names
 * as tags; any text is stored as given.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.beans.PropertyEditorSupport;

public class PropertyComportEditor extends PropertyEditorSupport
{
	private String comport = "COM1";
	
	public PropertyComportEditor()
	{
	}

	public String[] getTags()
	{
		String[] comports = 
			{"COM1","COM2","COM3","COM4","COM5","COM6","COM7","COM8"};
		return comports;
	}

	public Object getValue()
	{
		return comport;
	}

	public void setValue(Object value)
	{
		comport = (String) value;
		firePropertyChange();
	}

	public void setAsText(String text)
	{
		comport = text;
		firePropertyChange();
	}

	public String getAsText()
	{
		return comport;
	}

	public String getJavaInitializationString() 
	{
		// Quotes are added so that generated code gets a String literal, e.g. COM3 becomes "COM3".
		return "\""+getAsText()+"\"";
	}
}
