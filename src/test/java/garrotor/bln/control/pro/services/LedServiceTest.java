/*
 * Tests the LED service through its alarms and the values it writes through Device. Each test sets
 * preferences, starts the services with ServiceLauncher and Host, then simulates the notification
 * light with device.lightsLibraryWrites. Battery and ringer changes are sent as broadcasts, and
 * proximity readings as shadow sensor events. Alarms are fired by action name through Host, and
 * device.settle is called before reading values written after a change. LedPowerControl flags 16,
 * 32 and 64 record which condition, proximity, ringer or battery, is holding the light off.
 */
package garrotor.bln.control.pro.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LedServiceTest {

    /**
     * Prefix of the actions fired by the service's alarms.
     */
    private static final String ACTION = "garrotor.bln.control.pro.intent.";

    private Device device;
    private Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // 300 ms on plus 700 ms off gives the 1000 ms cycle; blinking stops after 5000 ms.
        prefs.edit().putBoolean("bln_enabled", true).putBoolean("blinking_enabled", true)
                .putLong("blinking_on_time", 300).putLong("blinking_off_time", 700)
                .putLong("blinking_duration", 5000).commit();
    }

    private void startApp() {
        ServiceLauncher.startServices(host.app);
        host.runServices();
    }

    @Test
    public void notificationBlinksWithTheConfiguredTimesAndStopsAfterTheDuration() {
        startApp();
        long before = System.currentTimeMillis();
        // Simulates the notification light being turned on, which starts blinking.
        device.lightsLibraryWrites("1");

        ShadowAlarmManager.ScheduledAlarm cycle = host.alarm(ACTION + "BLINK_OFF");
        assertNotNull(cycle);
        // The repeat interval is the whole cycle: 300 + 700 = 1000 ms.
        assertEquals(1000, cycle.interval);
        ShadowAlarmManager.ScheduledAlarm stop = host.alarm(ACTION + "BLINK_STOP");
        // Measured from before the light came on, so any delay up to a second is allowed.
        assertTrue(stop.triggerAtTime - before >= 5000 && stop.triggerAtTime - before < 6000);

        // BLINK_OFF writes "1" to blink_control and sets BLINK_ON for 700 ms later.
        host.fire(ACTION + "BLINK_OFF");
        assertEquals("1", device.get("blink_control"));
        ShadowAlarmManager.ScheduledAlarm on = host.alarm(ACTION + "BLINK_ON");
        assertTrue(on.triggerAtTime - before >= 700 && on.triggerAtTime - before < 1700);
        host.fire(ACTION + "BLINK_ON");
        assertEquals("0", device.get("blink_control"));

        // Stopping cancels the cycle and leaves the notification light on.
        host.fire(ACTION + "BLINK_STOP");
        assertNull(host.alarm(ACTION + "BLINK_OFF"));
        assertEquals("1", device.get("blink_control"));
        assertEquals("1", device.get("notification_led"));
    }

    @Test
    public void staticLightAfterBlinkingGoesOffAfterItsOwnTimeout() {
        // The static light after blinking has its own 60000 ms timeout.
        prefs.edit().putBoolean("static_led_after_blinking", true)
                .putBoolean("static_led_timeout_after_blinking_checkbox_checked", true)
                .putLong("static_led_timeout_after_blinking", 60000).commit();
        startApp();
        device.lightsLibraryWrites("1");
        host.fire(ACTION + "BLINK_OFF");
        long before = System.currentTimeMillis();

        host.fire(ACTION + "BLINK_STOP");
        // When blinking stops, blink_control goes back to "0" and LED_OFF is armed for 60 s later.
        assertEquals("0", device.get("blink_control"));
        ShadowAlarmManager.ScheduledAlarm off = host.alarm(ACTION + "LED_OFF");
        assertTrue(off.triggerAtTime - before >= 60000 && off.triggerAtTime - before < 61000);
        host.fire(ACTION + "LED_OFF");
        assertEquals("0", device.get("notification_led"));
    }

    @Test
    public void litLedThatDoesNotBlinkGoesOffAfterTheStaticTimeout() {
        // Blinking is off, so only the 120000 ms static timeout applies.
        prefs.edit().putBoolean("blinking_enabled", false).putBoolean("static_lights_timeout_checkbox_checked", true)
                .putLong("static_lights_timeout", 120000).commit();
        startApp();
        device.lightsLibraryWrites("1");
        assertNull(host.alarm(ACTION + "BLINK_OFF"));
        assertNotNull(host.alarm(ACTION + "LED_OFF"));

        host.fire(ACTION + "LED_OFF");
        // Values written after the alarm are read only once the device has settled.
        device.settle();
        assertEquals("0", device.get("notification_led"));
        // The LED_OFF alarm is cleared once it fires.
        assertNull(host.alarm(ACTION + "LED_OFF"));
    }

    @Test
    public void blinkingStopsBelowTheBatteryLevel() {
        // Below 50 percent blinking does not start.
        prefs.edit().putInt("blinking_off_below_battery_level", 50).commit();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 30);
        startApp();
        device.lightsLibraryWrites("1");
        assertNull(host.alarm(ACTION + "BLINK_OFF"));

        device.lightsLibraryWrites("0");
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 60);
        device.lightsLibraryWrites("1");
        assertNotNull(host.alarm(ACTION + "BLINK_OFF"));
        // A drop to 40 percent stops blinking at the next BLINK_OFF, clears both alarms and
        // releases the wake lock.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40);
        host.fire(ACTION + "BLINK_OFF");
        assertNull(host.alarm(ACTION + "BLINK_OFF"));
        assertNull(host.alarm(ACTION + "BLINK_STOP"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void coveredProximitySensorHoldsTheLightOffUntilUncovered() {
        prefs.edit().putBoolean("proximity_enabled", true).commit();
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowSensors.addSensor(proximity);
        startApp();
        device.lightsLibraryWrites("1");

        // A reading of 0 counts as covered: flag 16 is set, the light goes off and blinking stops.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        device.settle();
        assertTrue(LedPowerControl.isFlagSet(16L));
        assertEquals("0", device.get("notification_led"));
        assertNull(host.alarm(ACTION + "BLINK_OFF"));

        // A reading of 5 counts as uncovered and restores the light and blinking.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        device.settle();
        assertFalse(LedPowerControl.isFlagSet(16L));
        assertEquals("1", device.get("notification_led"));
        assertNotNull(host.alarm(ACTION + "BLINK_OFF"));
        // Exactly one receiver listens for PROXIMITY_CHECK after the cover and uncover cycle.
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(new Intent(ACTION + "PROXIMITY_CHECK")).size());

        // With an off timeout set, covering no longer sets flag 16 at once; the PROXIMITY_CHECK
        // alarm sets it.
        prefs.edit().putLong("proximity_off_timeout", 10000).commit();
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertFalse(LedPowerControl.isFlagSet(16L));
        host.fire(ACTION + "PROXIMITY_CHECK");
        assertTrue(LedPowerControl.isFlagSet(16L));
    }

    @Test
    public void audibleRingerModeHoldsTheLightOff() {
        // With ringer_status "2", flag 32 is set as soon as the services start.
        prefs.edit().putString("ringer_status", "2").commit();
        startApp();
        assertTrue(LedPowerControl.isFlagSet(32L));

        // Silent mode clears flag 32, so the light can come on and blink.
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertFalse(LedPowerControl.isFlagSet(32L));
        device.lightsLibraryWrites("1");
        assertNotNull(host.alarm(ACTION + "BLINK_OFF"));

        // Normal mode sets flag 32 again and turns the light and blinking off.
        ringer(AudioManager.RINGER_MODE_NORMAL);
        device.settle();
        assertTrue(LedPowerControl.isFlagSet(32L));
        assertEquals("0", device.get("notification_led"));
        assertNull(host.alarm(ACTION + "BLINK_OFF"));
    }

    @Test
    public void dischargingBelowTheThresholdHoldsTheLightOffUntilPluggedIn() {
        // Discharging below 20 percent holds the light off.
        prefs.edit().putInt("battery_minimum_threshold", 20).commit();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50);
        startApp();
        device.lightsLibraryWrites("1");
        assertFalse(LedPowerControl.isFlagSet(64L));

        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 10);
        device.settle();
        assertTrue(LedPowerControl.isFlagSet(64L));
        assertEquals("0", device.get("notification_led"));

        // Charging at the same level, with the power connected broadcast, clears flag 64 and lets
        // blinking start again.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 10);
        host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        host.runServices();
        device.lightsLibraryWrites("1");
        assertFalse(LedPowerControl.isFlagSet(64L));
        assertNotNull(host.alarm(ACTION + "BLINK_OFF"));
    }

    private void battery(int status, int level) {
        // Sticky, so receivers registered later still get the latest battery state; scale 100
        // makes the level a percentage.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        host.runServices();
    }

    private void ringer(int mode) {
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        // The mode is set on AudioManager and also broadcast, so the receiver and a direct read
        // agree.
        host.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
        host.runServices();
    }
}
