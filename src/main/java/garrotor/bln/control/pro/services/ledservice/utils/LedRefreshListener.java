/*
 * Callback run by LedPowerControl for each restorable LED file change.
 */
package garrotor.bln.control.pro.services.ledservice.utils;

public interface LedRefreshListener
{
	public void onLedRefresh();
}
