/*
 * Tests what happens when the boot broadcast is received, using Device for the value the app
 * writes and Host to run started services and look up alarms. With BLN on, boot starts the
 * notification and LED services, writes "1" to enabled and arms the on/off alarm. With BLN off it
 * writes "0". A second test sets two update preferences and checks that boot then starts nothing
 * and writes nothing.
 */
package garrotor.bln.control.pro.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private Device device;
    private Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Kept so the tests can preset and read the value stored under "enabled".
        device = new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    private void boot() {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Services started by the receivers run only when Host runs them.
        host.runServices();
    }

    @Test
    public void bootStartsTheServicesWithTheAppOnAndSwitchesBlnOffWithItOff() {
        device.set("enabled", "0");
        prefs.edit().putBoolean("bln_enabled", true).putBoolean("blinking_enabled", true).commit();
        boot();
        assertTrue(host.isRunning(NotificationService.class));
        assertTrue(host.isRunning(LedService.class));
        // The boot service has stopped once its work is done.
        assertFalse(host.isRunning(BootService.class));
        assertEquals("1", device.get("enabled"));
        assertNotNull(host.alarm("garrotor.bln.control.pro.ON_OFF_EVENT"));

        prefs.edit().putBoolean("bln_enabled", false).commit();
        // A second boot after BLN is turned off writes "0".
        boot();
        assertEquals("0", device.get("enabled"));
    }

    @Test
    public void expiredFreeVersionDoesNothingAtBoot() {
        device.set("enabled", "0");
        // With these update preferences set, boot must not start services or change enabled.
        prefs.edit().putBoolean("bln_enabled", true).putInt("update_notification_type", 2)
                .putLong("last_update_check", 1L).commit();
        boot();
        assertFalse(host.isRunning(NotificationService.class));
        assertEquals("0", device.get("enabled"));
    }
}
