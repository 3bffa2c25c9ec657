/*
 * Watches phone-state broadcasts and tells a listener when a call went from ringing straight to
 * idle without passing through off-hook. A flag carries the ringing state from one broadcast to
 * the next, and a wake lock is held while each broadcast is handled.
 */
package garrotor.bln.control.pro.services.notificationservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import garrotor.bln.control.pro.services.device.WakeLock;

public class CallStateReceiver extends BroadcastReceiver {
	
	private WakeLock		wakeLock			= new WakeLock("wlCallStateReceiver");
	private CallStateListener	listener;
	
	public CallStateReceiver(final CallStateListener listener) {
		super();
		this.listener = listener;
	}
	
	/**
	 * Set by RINGING and cleared by OFFHOOK or IDLE; it lives on this instance, so only broadcasts
	 * delivered to the same registered receiver share it.
	 */
	private boolean	wasRinging	= false;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			wakeLock.acquire(context);

			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				
				final String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
					wasRinging = true;
				} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
					wasRinging = false;
				} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState) && wasRinging) {
					// RINGING followed by IDLE fires the callback once; clearing the flag first
					// stops a repeated IDLE from firing it again.
					wasRinging = false;
					listener.onCallEnded();
				}
				wakeLock.release();
			}
		} catch (Exception e) {
			// Any exception, such as one from a null action, releases the lock here instead.
			wakeLock.release();
		}
	}
}
