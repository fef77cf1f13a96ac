/*
 * Callback interface that SerielleSchnittstelle calls once for each byte it receives.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.util.EventListener;

public interface CharacterListener extends EventListener
{
	public void characterReceived(CharacterEvent evt);
}
