/*
 * Shows an LED-only notification while the screen is off, for reasons kept in the static bitmask
 * activeMask: bit 1 for the test notification, 2 for an ended call and 4 for the locale actions.
 * Start actions add or drop reasons and toggle the call-state receiver. NotificationScreenReceiver
 * records screen changes in screenOn and calls updateNotification, which posts notification 241
 * with a green light while the screen is off and a reason is set, and cancels it otherwise. A
 * start without an action applies the saved call-notification setting instead.
 */
package garrotor.bln.control.pro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.services.device.WakeLock;
import garrotor.bln.control.pro.services.notificationservice.notification.NotificationHelper;
import garrotor.bln.control.pro.services.notificationservice.receiver.CallStateListener;
import garrotor.bln.control.pro.services.notificationservice.receiver.CallStateReceiver;

public class NotificationService extends Service implements CallStateListener {

	private static final String TAG = NotificationService.class
			.getSimpleName();
	private AppSettings settings;
	private BroadcastReceiver screenReceiver;
	/**
	 * Written by NotificationScreenReceiver; updateNotification posts nothing while it is true.
	 */
	boolean screenOn = false;
	private boolean testNotificationOn = false;
	private boolean callReceiverRegistered = false;
	private CallStateReceiver callStateReceiver;
	private WakeLock wakeLock;

	/**
	 * Static, so reasons survive a recreated service for the life of the process.
	 */
	private static int activeMask = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new AppSettings(this);
		// Screen broadcasts only report changes, so the current state is read here.
		screenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
		wakeLock = new WakeLock("wlNotificationService");
		final IntentFilter theFilter = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new NotificationScreenReceiver(this);
		registerReceiver(screenReceiver, theFilter);		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			wakeLock.acquire(this);
			
			// A null intent or a missing action, as on a plain start or a sticky restart, syncs
			// the call receiver with settings.
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals("garrotor.bln.control.pro.intent.START_CALL_NOTIFICATION")) {
					registerCallReceiver();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.STOP_CALL_NOTIFICATION")) {
					unregisterCallReceiver();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.START_LOCALE_NOTIFICATION")) {
					addNotificationReason(4);
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.STOP_LOCALE_NOTIFICATION")) {
					removeNotificationReason(4);
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.START_TEST_NOTIFICATION")) {
					startTestNotification();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.STOP_TEST_NOTIFICATION")) {
					stopTestNotification();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.SWITCH_TEST_NOTIFICATION")) {
					if (testNotificationOn) {
						stopTestNotification();
					} else {
						startTestNotification();
					}
				}
			} else {
				if (settings.isCallNotificationEnabled()) {
					registerCallReceiver();
				} else {
					unregisterCallReceiver();
				}
				
				//This hack is needed for android <4.3 devices not to kill the service
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Notification notification = new Notification(0,
							"BLN NotificationService keepalive", System.currentTimeMillis());
					startForeground(21, notification);
				}
			}

			wakeLock.release();
		} catch (Exception e) {
			wakeLock.release();
		}
		return Service.START_STICKY;
	}

	private void unregisterCallReceiver() {
		// Guarded by the flag so repeated stop requests do nothing.
		if (callReceiverRegistered && callStateReceiver != null) {
			unregisterReceiver(callStateReceiver);
			callStateReceiver = null;
			callReceiverRegistered = false;
		}
	}

	private void registerCallReceiver() {
		// Registered at most once; the flag blocks a second receiver.
		if (!callReceiverRegistered) {
			callStateReceiver = new CallStateReceiver(this);
			IntentFilter intentFilter = new IntentFilter(
					TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(callStateReceiver, intentFilter);
			callReceiverRegistered = true;
		}
	}

	private void addNotificationReason(int reason) {
		activeMask |= reason;
		// With the screen on, nothing is posted now; the next SCREEN_OFF posts it through the
		// receiver.
		if (!screenOn) {
			updateNotification(this);
		}
	}
	
	private void removeNotificationReason(int reason) {
		activeMask &= ~reason;
		if (!screenOn) {
			updateNotification(this);
		}
	}
	
	final void updateNotification(Context context) {
		if (!screenOn) {
			// The test notification is cancelled so the light notification takes its place.
			if ((activeMask & 1) == 1) {
				NotificationHelper.cancelTestNotification(this);
				testNotificationOn = false;				
			}
			if (activeMask != 0) {				
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelled and posted again, not updated in place.
				notificationManager.cancel(241);
				CharSequence from = "";
				CharSequence message = "";
				Notification notification = new Notification(R.drawable.empty, "",
						System.currentTimeMillis());
				notification.setLatestEventInfo(context, from, message,
						NotificationHelper.createStopIntent(context));
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.ledARGB = Color.GREEN;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Afterwards bits 1 and 2 are cleared but 4 stays: a mask of 6 becomes 4, so the
				// next screen-off posts again, while a mask of 2 becomes 0, so the next screen-off
				// cancels.
				notificationManager.notify(241, notification);

				//remove the test and call-ended reasons
				activeMask &= ~2 & ~1;
				
			} else {
				cancelNotification(context);
			}
		} else {
			cancelNotification(context);
		}
	}

	private void stopTestNotification() {
		testNotificationOn = false;
		NotificationHelper.cancelTestNotification(this);
		// Dropping bit 1 posts again or cancels the light notification if the screen is off.
		removeNotificationReason(1);
	}
	
	/**
	 * Only sets bit 1; nothing more is posted until the screen goes off, when updateNotification
	 * swaps the test notification for the light one.
	 */
	private void startTestNotification() {
		testNotificationOn = true;
		activeMask |= 1;
		NotificationHelper.showTestNotification(this);
	}

	private static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(241);
	}

	@Override
	public void onDestroy() {
		// Undoes the screen receiver from onCreate and any call receiver; activeMask is static and
		// is left as it is.
		cancelNotification(this);
		NotificationHelper.cancelTestNotification(this);
		unregisterReceiver(screenReceiver);
		unregisterCallReceiver();
		wakeLock.release();
	}
	
	public static void stopCallNotification(Context context) {
		Intent notificationServiceIntent = new Intent(
				context.getApplicationContext(), NotificationService.class);
		notificationServiceIntent.setAction("garrotor.bln.control.pro.intent.STOP_CALL_NOTIFICATION");
		context.startService(notificationServiceIntent);
	}
	
	public static void startCallNotification(Context context) {
		Intent notificationServiceIntent = new Intent(
				context.getApplicationContext(), NotificationService.class);
		notificationServiceIntent.setAction("garrotor.bln.control.pro.intent.START_CALL_NOTIFICATION");
		context.startService(notificationServiceIntent);
	}
	
	@Override
	public final void onCallEnded() {
		addNotificationReason(2);
	}
	
	public static void stopNotificationService(Context context) {
		context.stopService(new Intent(context.getApplicationContext(),
				NotificationService.class));
	}
	
	public static void startNotificationService(Context context) {
		context.startService(new Intent(context.getApplicationContext(),
				NotificationService.class));
	}

}
