/*
 * Drives LocaleReceiver with the plug-in host's fire broadcast, whose bundle carries an option
 * number and an on or off status, and checks what each option switches. fire() sends the broadcast
 * straight to the receiver and then lets Host deliver any service starts or stops, so the checks
 * see settled state; flags() reads the bitmask of reasons BLN is held off. Options 0 to 4 cover
 * the hold-off flag, the notification, the scheduler, blinking and the static light timeout.
 */
package garrotor.bln.control.pro.locale;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.NotificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocaleReceiverTest {

    /**
     * The only action the receiver acts on; other actions are ignored.
     */
    private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    private static final String OPTION = "garrotor.bln.control.pro.locale.extra.OPTION";
    private static final String STATUS = "garrotor.bln.control.pro.locale.extra.OPTION_STATUS";
    /**
     * Prefix of the app's alarm actions, completed with BLINK_OFF or LED_OFF.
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
        prefs.edit().putBoolean("bln_enabled", true).commit();
    }

    private void fire(String action, Bundle bundle) {
        host.app.sendBroadcast(new Intent(action).setClass(host.app, LocaleReceiver.class)
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle));
        // Runs any service start or stop the receiver made, so the checks come after it.
        host.runServices();
    }

    private void fire(int option, boolean status) {
        Bundle bundle = new Bundle();
        bundle.putInt(OPTION, option);
        bundle.putBoolean(STATUS, status);
        fire(FIRE, bundle);
    }

    private long flags() {
        // Bit 1 is the flag option 0 sets; bit 4 is the one tied to the scheduler.
        return prefs.getLong("bln_disabled_by", 0);
    }

    @Test
    public void optionsZeroToTwoSwitchTheLocaleFlagNotificationAndScheduler() {
        shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        device.set("notification_led", "1");
        prefs.edit().putBoolean("bln_enabled", false).commit();
        fire(0, false);
        // Status false sets bit 1 and turns the LED file off even while BLN is off in the
        // preferences, and no LED service starts.
        assertEquals(1, flags());
        assertEquals("0", device.get("notification_led"));
        assertFalse(host.isRunning(LedService.class));
        fire(0, true);
        // With BLN off in the preferences, status true leaves bit 1 set.
        assertEquals(1, flags());
        prefs.edit().putBoolean("bln_enabled", true).commit();
        fire(0, false);
        // Once BLN is on, holding it off starts the LED service.
        assertTrue(host.isRunning(LedService.class));
        device.lightsLibraryWrites("1");
        // The service's observer sees the lights library turn the LED on and writes 0 back during
        // settle().
        assertEquals("0", device.get("notification_led"));
        fire(0, true);
        assertEquals(0, flags());
        // Status true clears the flag and stops the service, so a later write of 1 by the library
        // stays.
        assertFalse(host.isRunning(LedService.class));
        device.lightsLibraryWrites("1");
        assertEquals("1", device.get("notification_led"));

        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        fire(1, true);
        assertTrue(host.isRunning(NotificationService.class));
        // Option 1 starts the notification service, which posts notification 241; status false
        // removes it.
        assertNotNull(shadowOf(notifications).getNotification(241));
        fire(1, false);
        assertNull(shadowOf(notifications).getNotification(241));

        fire(2, true);
        assertTrue(prefs.getBoolean("scheduler_enabled", false));
        // Option 2 switches the scheduler preference and sets or cancels its ON_OFF_EVENT alarm;
        // turning it off leaves bit 4 clear.
        assertNotNull(host.alarm("garrotor.bln.control.pro.ON_OFF_EVENT"));
        fire(2, false);
        assertFalse(prefs.getBoolean("scheduler_enabled", true));
        assertNull(host.alarm("garrotor.bln.control.pro.ON_OFF_EVENT"));
        assertEquals(0, flags() & 4);
    }

    @Test
    public void optionsThreeAndFourSwitchBlinkingAndTheStaticLightTimeout() {
        device.set("notification_led", "1");
        fire(3, true);
        assertTrue(prefs.getBoolean("blinking_enabled", false));
        // Option 3 switches blinking and its BLINK_OFF alarm; turning it off also stops the LED
        // service.
        assertNotNull(host.alarm(ACTION + "BLINK_OFF"));
        fire(3, false);
        assertFalse(prefs.getBoolean("blinking_enabled", true));
        assertNull(host.alarm(ACTION + "BLINK_OFF"));
        assertFalse(host.isRunning(LedService.class));

        StatusSettingsActivity edit = Robolectric.buildActivity(StaticLightTimeoutStatusActivity.class).setup().get();
        edit.findViewById(R.id.locale_option_status).performClick();
        // Saving from the edit screen returns the bundle the plug-in host would store; firing that
        // bundle switches the static light timeout on.
        shadowOf(edit).getOptionsMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_save, 0);
        fire(FIRE, shadowOf(edit).getResultIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
        String checkbox = "static_lights_timeout_checkbox_checked";
        assertTrue(prefs.getBoolean(checkbox, false));
        device.lightsLibraryWrites("1");
        // With the timeout on, the library lighting the LED sets the LED_OFF alarm; option 4 off
        // cancels it and on sets it again.
        assertNotNull(host.alarm(ACTION + "LED_OFF"));
        fire(4, false);
        assertFalse(prefs.getBoolean(checkbox, true));
        assertNull(host.alarm(ACTION + "LED_OFF"));
        fire(4, true);
        assertTrue(prefs.getBoolean(checkbox, false));
        host.fire(ACTION + "LED_OFF");
        // settle() reports any writes caused by the alarm until nothing changes, after which the
        // LED file must read 0.
        device.settle();
        assertEquals("0", device.get("notification_led"));
    }

    @Test
    public void ignoresOtherActionsAndBundlesWithoutBothKeys() {
        Bundle full = new Bundle();
        full.putInt(OPTION, 0);
        full.putBoolean(STATUS, false);
        // An edit action with a complete bundle must be ignored.
        fire("com.twofortyfouram.locale.intent.action.EDIT_SETTING", full);
        Bundle noOption = new Bundle();
        noOption.putBoolean(STATUS, false);
        fire(FIRE, noOption);
        Bundle noStatus = new Bundle();
        noStatus.putInt(OPTION, 0);
        fire(FIRE, noStatus);
        // A missing bundle must be ignored without failing.
        fire(FIRE, null);
        assertEquals(0, flags());
        fire(FIRE, full);
        // The same complete bundle under the fire action does set the flag, which shows the
        // earlier calls were ignored rather than broken.
        assertEquals(1, flags());
    }
}
