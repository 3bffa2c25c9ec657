/*
 * Callback that CallStateReceiver invokes when a call that rang goes back to idle.
 */
package garrotor.bln.control.pro.services.notificationservice.receiver;

public interface CallStateListener {
	
	public abstract void onCallEnded();
}
