/*
 * Callback for a file change, passing the LedFileObserver that saw it.
 */
package garrotor.bln.control.pro.services.ledservice.utils;

public interface LedFileListener
{
	public void onLedFileChanged(LedFileObserver observer);
}
