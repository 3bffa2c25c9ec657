/*
 * Drives the notification LED in three ways: blinking by alarms that send BLINK_OFF and BLINK_ON
 * back to this service, a timeout for a static light, and three monitors (proximity sensor, ringer
 * mode, battery threshold), each tied to a LedPowerControl flag. onStartCommand dispatches on the
 * intent action. onLedStateChanged, registered in onCreate, starts blinking or the static timeout
 * and the monitors when the LED turns on, and tears them down when it turns off. The blinking
 * field is the shared switch, so alarms that arrive while it is false end in stopBlink. The static
 * helpers let other code send these actions and decide whether the service should run at all.
 */
package garrotor.bln.control.pro.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.services.device.AlarmScheduler;
import garrotor.bln.control.pro.services.device.BlinkCounter;
import garrotor.bln.control.pro.services.device.WakeLock;
import garrotor.bln.control.pro.services.ledservice.utils.BlnBatteryMinimumThreshold;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;
import garrotor.bln.control.pro.services.ledservice.utils.ScreenStateListener;

public class LedService extends Service implements SensorEventListener, ScreenStateListener {

	private static final String TAG = LedService.class.getSimpleName();
	/**
	 * True from a successful startBlink until cancelAlarms runs; BLINK_ON and BLINK_OFF only
	 * switch the LED while it is set.
	 */
	private boolean blinking = false;
	/**
	 * Subtracted from the time of the first BLINK_OFF in startBlink.
	 */
	private long blinkLeadMs = 500;
	/**
	 * Time before which shouldSkipBlink skips its battery read; 0 at start.
	 */
	private long nextBlinkCheck;

	// Sensors
	private static SensorManager sensorManager;
	/**
	 * Static, so these outlive an instance; registerProximity and enableRingerMode register only
	 * while the receiver field is null, and the unregister paths set it back to null.
	 */
	private static Sensor proximitySensor;
	private static RingerModeReceiver ringerModeReceiver;
	private static ProximityReceiver proximityReceiver;
	/**
	 * Last proximity reading, written by onSensorChanged and read by ProximityReceiver; the
	 * initial 1.0 counts as uncovered.
	 */
	volatile float proximityValue = 1.0F;
	private BlnBatteryMinimumThreshold batteryThreshold;
    AppSettings settings;
	/**
	 * These three timings are overwritten from settings on every startBlink.
	 */
	private long blinkStopDelayMs = 30000;
	private long blinkOnMs = 1000;
	private long blinkOffMs = 1000;
	/**
	 * Keeps startKeepAlive's foreground call to once per instance.
	 */
	private boolean keepAliveStarted = false;
	private WakeLock initWakeLock = new WakeLock("wlBlinkInit");
	private WakeLock processWakeLock = new WakeLock("wlBlinkProcess");
	private WakeLock proximityEventWakeLock = new WakeLock("wlProximityEvent");
	/**
	 * Package-visible so ProximityReceiver and RingerModeReceiver can hold them while handling
	 * their broadcasts.
	 */
	WakeLock proximityCheckWakeLock = new WakeLock("wlProximityCheck");
	WakeLock ringerWakeLock = new WakeLock("wlRingermodeEvent");
	/**
	 * Battery level below which blinking stops; read in startBlink, and 0 turns off every battery
	 * check in this class.
	 */
	private int minBatteryLevel = 0;
	/**
	 * Requested proximity state; the sensor is registered only while this is true and the LED is
	 * on.
	 */
	private boolean proximityEnabled;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        settings = new AppSettings(this);
		// Makes onLedStateChanged run on each LED on/off change.
		LedPowerControl.registerStateListener(this, this);

        // Applies the saved state of each monitor, as the matching START or STOP action would.
        if (settings.isProximityEnabled()) {
			enableProximity();
		} else {
			disableProximity();
		}

        if (settings.isRingerStatusActive()) {
			enableRingerMode();
		} else {
			disableRingerMode();
		}

        if (settings.hasBatteryMinimumThreshold()) {
			enableBatteryCheck();
		} else {
			disableBatteryCheck();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// Held for the whole dispatch; every exit, including the early returns and the catch,
			// releases it.
			processWakeLock.acquire(this);

			// A sticky restart delivers a null intent, which skips dispatch and only reaches
			// startKeepAlive.
			if (intent != null && intent.getAction() != null) {

				if (intent.getAction().equals("garrotor.bln.control.pro.intent.BLINK_ON")) {
					// A BLINK_ON arriving after blinking ended goes to stopBlink, which finds
					// blinking false and turns the LED off.
					if (blinking) {
						// On low battery, blinking ends here and stopBlink decides whether a
						// static light remains.
						if (shouldSkipBlink()) {
							stopBlink();
							processWakeLock.release();
							return Service.START_STICKY;
						}
						BlinkController.ledOn();
					} else {
						stopBlink();
					}

				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.BLINK_OFF")) {
					if (blinking) {
						if (shouldSkipBlink()) {
							stopBlink();
							processWakeLock.release();
							return Service.START_STICKY;
						}
						BlinkController.ledOff();
						// Each BLINK_OFF arms a single BLINK_ON blinkOffMs later; with 1000 ms
						// off, an off at t turns the LED on at t+1000.
						AlarmScheduler.scheduleOnce(this, blinkOnIntent(),
								System.currentTimeMillis() + blinkOffMs);
					} else {
						stopBlink();
					}

					// Unlike shouldSkipBlink, this reads the battery on every BLINK_OFF.
					if (minBatteryLevel > 0
							&& BlinkCounter.getBatteryLevel(this) < minBatteryLevel) {
						stopBlink();
					}

				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.BLINK_START")) {
					startBlink();

				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.BLINK_STOP")) {
					if (blinking) {
						stopBlink();
					}
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.LED_OFF")) {
					// Sent by the ledOffIntent alarm that scheduleStaticTimeout and stopBlink arm.
					LedPowerControl.reset();

				} else if (intent.getAction()
						.equals("garrotor.bln.control.pro.intent.BLN_PROMIXITY_START")) {
					enableProximity();

				} else if (intent.getAction()
						.equals("garrotor.bln.control.pro.intent.BLN_PROMIXITY_STOP")) {
					disableProximity();

				} else if (intent.getAction().equals(
						"garrotor.bln.control.pro.intent.BLN_RINGERMODE_START")) {
					enableRingerMode();

				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.BLN_RINGERMODE_STOP")) {
					disableRingerMode();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.STATIC_TIMEOUT_START")) {
					scheduleStaticTimeout();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.STATIC_TIMEOUT_STOP")) {
					cancelStaticTimeout();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.BATTERY_THRESHOLD_CHECK_START")) {
					enableBatteryCheck();
				} else if (intent.getAction().equals("garrotor.bln.control.pro.intent.BATTERY_THRESHOLD_CHECK_STOP")) {
					disableBatteryCheck();
				}

			}
			
			// Reached after every command, including a null intent.
			startKeepAlive();
			processWakeLock.release();

		} catch (Exception e) {
			processWakeLock.release();
		}
		return Service.START_STICKY;
	}

	/**
	 * Returns true only when a due check finds the battery below minBatteryLevel. A passing check
	 * postpones the next one by 5 minutes. nextBlinkCheck starts at 0, so the first call always
	 * checks. A minBatteryLevel of 0 turns the check off.
	 */
	private boolean shouldSkipBlink() {
		if (minBatteryLevel > 0
				&& System.currentTimeMillis() >= nextBlinkCheck) {
			if (BlinkCounter.getBatteryLevel(this) < minBatteryLevel) {
				return true;
			} else {
				nextBlinkCheck = System.currentTimeMillis() + 5 * 60
						* 1000; // 5 minutes
			}
		}
		return false;
	}

	/**
	 * Synchronized with the flag so the foreground call happens at most once; on 4.3 and later it
	 * only sets the flag.
	 */
	private synchronized void startKeepAlive() {
		if (!keepAliveStarted) {
			keepAliveStarted = true;
			//This hack is needed for android <4.3 devices not to kill the service
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Notification notification = new Notification(
						0, "BLN LedService keepalive", System.currentTimeMillis());
				startForeground(20, notification);
			}
		}
	}

	/**
	 * Registers both the sensor listener and a receiver for the delayed PROXIMITY_CHECK broadcast,
	 * once until unregisterProximity. The receiver goes on the application context, which
	 * unregisterProximity must match.
	 */
	private void registerProximity() {
		if (proximityReceiver != null) return;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		proximityReceiver = new ProximityReceiver(this);
		getApplicationContext().registerReceiver(proximityReceiver,
				new IntentFilter("garrotor.bln.control.pro.intent.PROXIMITY_CHECK"));
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	/**
	 * With nothing registered, sensorManager is null and the call throws into the empty catch, so
	 * callers may call this unconditionally; the fields are nulled only after both unregisters
	 * return.
	 */
	private void unregisterProximity() {
		try {
			sensorManager.unregisterListener(this, proximitySensor);
			getApplicationContext().unregisterReceiver(proximityReceiver);
			sensorManager = null;
			proximitySensor = null;
			proximityReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * With the LED off, only the flag is set; onLedStateChanged registers the sensor when the LED
	 * next turns on.
	 */
	private void enableProximity() {
		proximityEnabled = true;
		if (BlinkController.isLedOn()) {
			registerProximity();
		}
	}

	/**
	 * Clears flag 16 as well, so a block set by the sensor does not remain once the feature is
	 * off.
	 */
	private void disableProximity() {
		proximityEnabled = false;
		unregisterProximity();
		LedPowerControl.clearFlag(this, 16L);
	}

	/**
	 * Rebuilds the monitor so a changed threshold takes effect, removing and stopping the old one
	 * first so two monitors never listen at once. Does nothing when the setting has no threshold.
	 */
	private void enableBatteryCheck() {
        if (settings.hasBatteryMinimumThreshold()) {
            int threshold = settings.getBatteryMinimumThreshold();
			if (batteryThreshold != null) {
				LedPowerControl.removeRefreshListener(batteryThreshold);
				batteryThreshold.stopMonitoring();
				batteryThreshold = null;
			}
			batteryThreshold = new BlnBatteryMinimumThreshold(threshold);
			LedPowerControl.addRefreshListener(batteryThreshold);
			if (BlinkController.isLedOn()) {
				batteryThreshold.startMonitoring();
			}
			// Evaluates the current state at once instead of waiting for the next refresh.
			batteryThreshold.onLedRefresh();
		}
	}
	
	private void disableBatteryCheck() {
		if (batteryThreshold != null) {
			LedPowerControl.removeRefreshListener(batteryThreshold);
			batteryThreshold.stopMonitoring();
			batteryThreshold = null;
		}
		// Flag 64 is cleared even when no monitor existed.
		LedPowerControl.clearFlag(this, 64L);
	}

	/**
	 * Registered on the service context, which matches the unregisterReceiver in
	 * disableRingerMode.
	 */
	private void enableRingerMode() {
		if (ringerModeReceiver == null) {
			ringerModeReceiver = new RingerModeReceiver(this);
			IntentFilter intentFilter = new IntentFilter(
					AudioManager.RINGER_MODE_CHANGED_ACTION);
			registerReceiver(ringerModeReceiver, intentFilter);
		}

		// The broadcast only reports changes, so the current mode sets flag 32 here.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (isRingerAudible(ringerMode)) {
			LedPowerControl.setFlag(this, 32L);
		} else {
			LedPowerControl.clearFlag(this, 32L);
		}
	}

	final void disableRingerMode() {
		if (ringerModeReceiver != null) {
			unregisterReceiver(ringerModeReceiver);
			ringerModeReceiver = null;
		}
		LedPowerControl.clearFlag(this, 32L);
	}

	/**
	 * Setting 2 matches normal mode, setting 1 matches silent or vibrate, and any other setting
	 * never matches; for example, setting 1 with RINGER_MODE_VIBRATE returns true and flag 32 is
	 * set.
	 */
	final boolean isRingerAudible(int ringerMode) {
        int ringerStatus = settings.getRingerStatus();
		return (ringerStatus == 2
				&& ringerMode == AudioManager.RINGER_MODE_NORMAL)
				|| (ringerStatus == 1 && (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE));
	}

	/**
	 * Reads the timings from settings and arms a repeating BLINK_OFF with period on+off. With
	 * on=1000 and off=1000 the period is 2000, the first BLINK_OFF fires at now+500, BLINK_ON at
	 * now+1500, the next off at now+2500, and so on.
	 */
	private void startBlink() {
		//Reject to blink if blink is already in progress or if we can't blink now
		if (blinking || !BlinkController.isBlinkSupported()) return;

		// Held until scheduling ends; the low-battery return releases it too.
		initWakeLock.acquire(this);

		//This hack is needed for android <4.3 devices not to kill the service
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Notification notification = new Notification(
					0, "BLN LedService keepalive", System.currentTimeMillis());
			startForeground(20, notification);
		}

        // Low battery refuses the start and leaves blinking false.
        minBatteryLevel = settings.getBlinkingOffBelowBatteryLevel();
		if (minBatteryLevel > 0) {
			if (BlinkCounter.getBatteryLevel(this) < minBatteryLevel) {
				initWakeLock.release();
				return;
			}
		}		
				
		//Schedule for blinking
        blinkStopDelayMs = settings.getBlinkingDuration();
        blinkOnMs = settings.getBlinkingOnTime();
        blinkOffMs = settings.getBlinkingOffTime();
		// Set before the alarms are armed so the first BLINK_OFF passes its blinking check.
		blinking = true;
		long now = System.currentTimeMillis();
		AlarmScheduler.scheduleRepeating(this, blinkOffIntent(), blinkOnMs + blinkOffMs,
				now + blinkOnMs - blinkLeadMs);
        // Without the keep-LED setting, BLINK_STOP ends blinking after blinkStopDelayMs; with it,
        // blinking runs until stopped another way.
        if (!settings.isLedAfterBlinkingOn()) {
			AlarmScheduler.scheduleOnce(this, blinkStopIntent(), System.currentTimeMillis()
					+ blinkStopDelayMs);
		}
		initWakeLock.release();

	}

	@Override
	public void onDestroy() {
		// Exceptions are swallowed so super.onDestroy always runs.
		try {
			if (blinking) stopBlink();

			LedPowerControl.unregisterStateListener(this);
			disableProximity();
			disableRingerMode();
			disableBatteryCheck();

			initWakeLock.release();
			processWakeLock.release();
			proximityCheckWakeLock.release();
			proximityEventWakeLock.release();
			ringerWakeLock.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Uses the same ledOffIntent as cancelStaticTimeout and stopBlink, so one cancel covers both.
	 */
	private void scheduleStaticTimeout() {
		long delay = settings.getStaticLightsTimeout();
		AlarmScheduler.scheduleOnce(this, ledOffIntent(), System.currentTimeMillis() + delay);
	}

	private void cancelStaticTimeout() {
		AlarmScheduler.cancelAlarm(this, ledOffIntent());
	}

	/**
	 * blinking is captured first because cancelAlarms clears it; only a blink that was running can
	 * leave a static light.
	 */
	private void stopBlink() {
		boolean wasBlinking = blinking;

		cancelAlarms();

		if (wasBlinking && settings.isStaticLedAfterBlinking()) {
			BlinkController.ledOn();
			// The optional timeout arms LED_OFF, which onStartCommand handles with
			// LedPowerControl.reset.
			if (settings.isStaticLedTimeoutAfterBlinkingChecked()) {
				long delay = settings.getStaticLedTimeoutAfterBlinking();
				AlarmScheduler.scheduleOnce(this, ledOffIntent(), System.currentTimeMillis() + delay);
			}
		} else {
			BlinkController.ledOff();
		}
	}

	/**
	 * Ends the cycle without switching the LED, which onLedStateChanged needs when the LED is
	 * already off.
	 */
	private void cancelAlarms() {
		blinking = false;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(blinkOnIntent());
		am.cancel(blinkOffIntent());
		am.cancel(blinkStopIntent());
	}

	/**
	 * Each PendingIntent is rebuilt with the same action and request code, so the system returns
	 * the existing one and cancel finds the armed alarm; BLINK_ON and LED_OFF share code 0 but
	 * differ by action.
	 */
	private PendingIntent blinkOffIntent() {
		Intent intent = new Intent(this, LedService.class);
		intent.setAction("garrotor.bln.control.pro.intent.BLINK_OFF");
		return PendingIntent.getService(this, 2, intent, 0);
	}

	private PendingIntent blinkOnIntent() {
		Intent intent = new Intent(this, LedService.class);
		intent.setAction("garrotor.bln.control.pro.intent.BLINK_ON");
		return PendingIntent.getService(this, 0, intent, 0);
	}

	private PendingIntent ledOffIntent() {
		Intent intent = new Intent(this, LedService.class);
		intent.setAction("garrotor.bln.control.pro.intent.LED_OFF");
		return PendingIntent.getService(this, 0, intent, 0);
	}

	private PendingIntent blinkStopIntent() {
		Intent intent = new Intent(this, LedService.class);
		intent.setAction("garrotor.bln.control.pro.intent.BLINK_STOP");
		return PendingIntent.getService(this, 1, intent, 0);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		proximityEventWakeLock.acquire(this);
        // If the setting was turned off after registration, the listener removes itself.
        if (!settings.isProximityEnabled()) {
			disableProximity();
		} else {
			proximityValue = event.values[0];
			// A reading of 0 or less counts as covered.
			if (proximityValue <= 0.0F) {
				long proximityOffTimeout = settings.getProximityOffTimeout();
				// With a timeout, flag 16 waits for ProximityReceiver to confirm the reading is
				// still covered, and FLAG_CANCEL_CURRENT replaces any earlier pending check; with
				// 0, the flag is set at once.
				if (proximityOffTimeout != 0) {
					// Check the proximity again once the timeout has passed
					PendingIntent pi = PendingIntent.getBroadcast(this, 1, new Intent("garrotor.bln.control.pro.intent.PROXIMITY_CHECK"),
							PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmScheduler.scheduleOnce(this, pi, proximityOffTimeout + System.currentTimeMillis());
				} else {
					LedPowerControl.setFlag(this, 16L);
				}
			} else {
				// Uncovered: drops any pending check and clears flag 16.
				AlarmScheduler.cancelAlarm(this, PendingIntent.getBroadcast(this, 1, new Intent("garrotor.bln.control.pro.intent.PROXIMITY_CHECK"),
                        PendingIntent.FLAG_CANCEL_CURRENT));
                LedPowerControl.clearFlag(this, 16L);
            }
		}
		proximityEventWakeLock.release();
	}
	
	/**
	 * Sends BLINK_START, starting the service first if it is not running.
	 */
	public static void startBlinkService(Context context) {
		Intent serviceIntent = new Intent(context.getApplicationContext(),
				LedService.class);
		serviceIntent.setAction("garrotor.bln.control.pro.intent.BLINK_START");
		context.startService(serviceIntent);
	}

	public static void stopBlinkService(Context context) {
		Intent serviceIntent = new Intent(context.getApplicationContext(),
				LedService.class);
		serviceIntent.setAction("garrotor.bln.control.pro.intent.BLINK_STOP");
		context.startService(serviceIntent);
	}
	
	public static void startLedService(Context context) {
		context.startService(new Intent(context.getApplicationContext(),
				LedService.class));
	}
	
	public static void stopLedService(Context context) {
		context.stopService(new Intent(context.getApplicationContext(),
				LedService.class));
	}
	
	/**
	 * Stop the LedService if none of the features that it provides are being
	 * used.
	 * @param context
	 * @param blacklist Bitmask of features that, if currently in use, should be
	 *   ignored when deciding whether to stop the service.
	 * @return True if LedService was stopped.
	 */
	public static boolean disableIfUnused(Context context, int blacklist) {
        AppSettings settings = new AppSettings(context);

		// These are bits of this method, not LedPowerControl flags; for example, blinking enabled
		// alone gives 1, and a blacklist of 1 makes the mask 0 and stops the service.
		int mask = 0;
        if (settings.isBlinkingEnabled()) mask |= 1;
        if (settings.isStaticLightsTimeoutChecked()) mask |= 2;
        if (settings.isProximityEnabled()) mask |= 4;
        if (settings.isRingerStatusActive()) mask |= 8;
        if (settings.hasBatteryMinimumThreshold()) mask |= 0x10;
        if (LedPowerControl.hasActiveFlags()) mask |= 0x20;
		mask &= ~blacklist;

		boolean unused = mask == 0;

		if (unused) {
			LedService.stopLedService(context);
		}
		return unused;
	}

	public static boolean tryDisable(Context context) {
		return disableIfUnused(context, 0);
	}
	
	public static void restartIfNeeded(Context context) {
		if (isNeeded(context)) {
			startLedService(context);
		}
	}

	public static boolean isNeeded(Context context) {
        AppSettings settings = new AppSettings(context);

        // Covers the same features as disableIfUnused, except that blinking counts only when the
        // device supports it.
        return (settings.isBlinkingEnabled() && BlinkController.isBlinkSupported())
                || settings.isStaticLightsTimeoutChecked()
                || settings.isProximityEnabled() || settings.isRingerStatusActive()
				|| settings.hasBatteryMinimumThreshold() || LedPowerControl.hasActiveFlags();
	}
	
	@Override
	public final void onLedStateChanged(int state) {
		// State 1 is on; any other value is handled as off.
		if (state == 1) {
			if (proximityEnabled) {
				registerProximity();
			}
			if (batteryThreshold != null) {
				batteryThreshold.startMonitoring();
			}
            // Blinking takes precedence; the static timeout is armed only when blinking is
            // disabled.
            if (settings.isBlinkingEnabled()) {
				startBlink();
            } else if (settings.isStaticLightsTimeoutChecked()) {
				scheduleStaticTimeout();
			}
		} else {
			if (blinking) {
				// cancelAlarms rather than stopBlink, so the LED is not switched again after it
				// went off.
				cancelAlarms();
			}
			cancelStaticTimeout();
			if (batteryThreshold != null) {
				batteryThreshold.stopMonitoring();
			}
			// While flag 16 is set the sensor stays registered, because onSensorChanged is what
			// clears the flag on an uncovered reading.
			if (proximityEnabled && !LedPowerControl.isFlagSet(16L)) {
				unregisterProximity();
				LedPowerControl.clearFlag(this, 16L);				
			}
		}
	}

	/**
	 * Sends STATIC_TIMEOUT_STOP, which cancels the pending LED_OFF alarm.
	 */
	public static void stopStaticTimeoutService(Context context) {
		Intent serviceIntent = new Intent(context.getApplicationContext(), LedService.class);
		serviceIntent.setAction("garrotor.bln.control.pro.intent.STATIC_TIMEOUT_STOP");
		context.startService(serviceIntent);
	}

	public static void startStaticTimeoutService(Context context) {
		Intent serviceIntent = new Intent(context.getApplicationContext(), LedService.class);
		serviceIntent.setAction("garrotor.bln.control.pro.intent.STATIC_TIMEOUT_START");
		context.startService(serviceIntent);
	}

}
