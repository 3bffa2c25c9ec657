/*
 * Receives LED state from LedPowerControl: 1 when blinking may run, 0 when it stops.
 */
package garrotor.bln.control.pro.services.ledservice.utils;

public interface ScreenStateListener
{
	public void onLedStateChanged(int status);
}
