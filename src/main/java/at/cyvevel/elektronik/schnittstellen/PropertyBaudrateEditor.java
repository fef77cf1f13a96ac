/*
 * JavaBeans property editor for a baud rate held as an int; it offers a fixed list of rate strings
 * as tags for a chooser, converts between text and Integer, and fires a property change on each
 * set.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.beans.PropertyEditorSupport;

public class PropertyBaudrateEditor extends PropertyEditorSupport
{
	private int baudrate;
	private String[] baudrates = 
		{"110","300","1200","2400","4800","9600","19200","38400","57600","115200",
			"230400","460800","921600"};

	public void setValue(Object o)
	{
		baudrate = ((Integer)o).intValue();
		firePropertyChange();
	}

	public Object getValue()
	{
		return new Integer(baudrate);
	}
	
	@Override
	public String[] getTags()
	{
		return baudrates;
	}

	public String getAsText()
	{
		return ""+baudrate;
	}
	
	public void setAsText(String text) throws IllegalArgumentException
	{
		// Text that is not a number throws NumberFormatException, which is an
		// IllegalArgumentException; any integer is taken, not only the listed tags.
		baudrate = Integer.parseInt(text);
		firePropertyChange();
	}

	public String getJavaInitializationString() 
	{
		return getAsText();
	}
}
