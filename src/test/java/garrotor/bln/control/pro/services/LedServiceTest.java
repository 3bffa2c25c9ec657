package garrotor.bln.control.pro.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.ServiceLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LedServiceTest {

    private static final String ACTION = "garrotor.bln.control.pro.intent.";

    private Device device;
    private Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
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
        device.lightsLibraryWrites("1");

        ShadowAlarmManager.ScheduledAlarm cycle = host.alarm(ACTION + "BLINK_OFF");
        assertNotNull(cycle);
        assertEquals(1000, cycle.interval);
        ShadowAlarmManager.ScheduledAlarm stop = host.alarm(ACTION + "BLINK_STOP");
        assertTrue(stop.triggerAtTime - before >= 5000 && stop.triggerAtTime - before < 6000);

        host.fire(ACTION + "BLINK_OFF");
        assertEquals("1", device.get("blink_control"));
        ShadowAlarmManager.ScheduledAlarm on = host.alarm(ACTION + "BLINK_ON");
        assertTrue(on.triggerAtTime - before >= 700 && on.triggerAtTime - before < 1700);
        host.fire(ACTION + "BLINK_ON");
        assertEquals("0", device.get("blink_control"));

        host.fire(ACTION + "BLINK_STOP");
        assertNull(host.alarm(ACTION + "BLINK_OFF"));
        assertEquals("1", device.get("blink_control"));
        assertEquals("1", device.get("notification_led"));
    }
}
