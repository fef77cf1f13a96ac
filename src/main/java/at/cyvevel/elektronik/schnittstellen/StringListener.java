/*
 * Callback that SerielleSchnittstelle calls once for each line it completes.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.util.EventListener;

public interface StringListener extends EventListener
{
	public void stringReceived(StringEvent evt);
}
