/*
 * Event that holds one received line without its CR or LF terminator; the value is set after
 * construction, before string listeners get it.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.util.EventObject;

public class StringEvent extends EventObject
{
	
	public StringEvent(Object source)
	{
		super(source);
	}
	
	public String getStringReceived()
	{
		return stringReceived;
	}
	
	public void setStringReceived(String string)
	{
		stringReceived = string;
	}
	
	private String stringReceived;
}
