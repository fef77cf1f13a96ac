/*
 * Event that holds one byte read from the serial port; the reader sets the value after
 * construction, then hands the event to listeners.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.util.EventObject;

public class CharacterEvent extends EventObject
{
	

	public CharacterEvent(Object source)
	{
		super(source);
	}
	
	public int getReceivedCharacter()
	{
		return receivedCharacter;
	}
	
	public void setReceivedCharacter(int zeichen)
	{
		receivedCharacter = zeichen;
	}
	
	private int receivedCharacter;
}
