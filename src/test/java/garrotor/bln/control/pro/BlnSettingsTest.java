/*
 * Robolectric tests that open the settings screen the way a launcher does and drive it like a
 * user, by tapping rows, toggle buttons and dialogs. They then check the stored preferences, the
 * service intents sent and the kernel file values. Device reads and writes the kernel files, and
 * Host holds the application, runs started services and fires alarms, as their calls here show.
 * setUp gives every test fresh helpers. sent drains the started-service queue, so each assertion
 * on it covers only the intents since the previous call.
 */
package garrotor.bln.control.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garrotor.bln.control.pro.gui.status.BlnStatusScreen;
import garrotor.bln.control.pro.scheduler.OnOffTimesView;
import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.NotificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlnSettingsTest {

    private Device device;
    private Host host;
    private SharedPreferences prefs;
    /**
     * Reads the same default preferences as the activity, so each stored change can be checked
     * through the app's own getters.
     */
    private AppSettings settings;
    private BlnSettings activity;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        settings = new AppSettings(host.app);
    }

    private void open() {
        // Fails if the manifest's launcher entry stops resolving to BlnSettings.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        assertEquals(BlnSettings.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(BlnSettings.class, launch).setup().get();
        // Runs the services onCreate asked for, so isRunning reflects them right after opening.
        host.runServices();
    }

    private int position(String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the adapter's items by preference key; a key missing from the screen ends in
            // the AssertionError below.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private View row(String key) {
        ListView list = activity.getListView();
        // Uses the on-screen child when the row is visible, offset by the first visible position;
        // otherwise it builds a detached view from the adapter.
        View shown = list.getChildAt(position(key) - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position(key), null, list);
    }

    /** Taps the row, as a user does. */
    private void click(String key) {
        int position = position(key);
        // performItemClick goes through the list's normal click path, the same one a tap takes,
        // down to the preference's own handling.
        activity.getListView().performItemClick(row(key), position, position);
        // Lets posted work, such as dialogs and change callbacks, run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service intents sent since the last call, as "Service ACTION". */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (Intent i; (i = shadowOf(host.app).getNextStartedService()) != null; ) {
            // Strips the app's intent prefix, so actions read as in BlnSettings.send; an intent
            // without an action, such as a plain LedService start, shows by service name only.
            String action = i.getAction() == null ? "" : " " + i.getAction().replace("garrotor.bln.control.pro.intent.", "");
            // The regex keeps only the text after the last dot, so .services.LedService becomes
            // LedService.
            sent.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + action);
        }
        return sent;
    }

    private void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps the seek bar with the arrow key, one step a press. */
    private static void moveRight(SeekBar bar, int presses) {
        for (int i = 0; i < presses; i++) {
            // Only key-down events are sent; each one moves the bar by one key step.
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }

    @Test
    public void launcherOpensEveryRowLinksTheScreensAndStartsTheServicesWhenOn() {
        // Proximity is stored on, so LedService has a feature in use and starts along with
        // NotificationService.
        prefs.edit().putBoolean("bln_enabled", true).putBoolean("proximity_enabled", true).commit();
        open();
        assertTrue(host.isRunning(NotificationService.class));
        assertTrue(host.isRunning(LedService.class));

        for (String key : new String[]{"bln_status", "bln_enabled", "blinking_enabled", "blinking_duration",
                "blinking_on_time", "blinking_off_time", "blinking_off_below_battery_level",
                "static_led_after_blinking", "static_led_timeout_after_blinking", "static_lights_timeout",
                "proximity_enabled", "proximity_off_timeout", "ringer_status", "battery_minimum_threshold",
                "call_notification", "test_notification"}) {
            // findPreference returns null for a key missing from the screen, and the assert names
            // that key.
            assertNotNull(key, activity.findPreference(key));
        }
        // The scheduler and status rows open their screens through intents; getNextStartedActivity
        // checks the target class of each.
        click("scheduler");
        assertEquals(OnOffTimesView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click("status");
        assertEquals(BlnStatusScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void masterSwitchChangesOnlyThroughItsButtonAndStartsOrStopsBlnAndTheServices() {
        // BLN starts off in the kernel and blinking is stored on, so turning the master switch on
        // gives LedService a feature to start for.
        device.set("enabled", "0");
        prefs.edit().putBoolean("blinking_enabled", true).commit();
        open();
        assertFalse(host.isRunning(NotificationService.class));

        // Tapping the row itself must leave the switch as it was; only its toggle button changes
        // it.
        click("bln_enabled");
        assertFalse(settings.isEnabled());

        // The toggle button must be the only view in the row's widget frame.
        ViewGroup frame = row("bln_enabled").findViewById(android.R.id.widget_frame);
        assertEquals(1, frame.getChildCount());
        ToggleButton button = (ToggleButton) frame.getChildAt(0);
        button.performClick();
        host.runServices();
        assertTrue(settings.isEnabled());
        // The kernel file reads 1 only after the started services have run.
        assertEquals("1", device.get("enabled"));
        assertTrue(host.isRunning(NotificationService.class));
        assertTrue(host.isRunning(LedService.class));

        // Looked up again, so the checks apply to the row as it is now bound, not to the earlier
        // view.
        frame = row("bln_enabled").findViewById(android.R.id.widget_frame);
        assertEquals(1, frame.getChildCount());
        assertTrue(((ToggleButton) frame.getChildAt(0)).isChecked());
        frame.getChildAt(0).performClick();
        host.runServices();
        assertFalse(settings.isEnabled());
        // Turning off writes 0 to the kernel and stops both services, through the bln_enabled
        // branch of onSharedPreferenceChanged.
        assertEquals("0", device.get("enabled"));
        assertFalse(host.isRunning(NotificationService.class));
        assertFalse(host.isRunning(LedService.class));
    }

    @Test
    public void tickingTheStaticLightTimeoutStartsLedServiceSoTheNextLightGoesOutAfterIt() {
        prefs.edit().putBoolean("bln_enabled", true).commit();
        open();
        // With only the master switch on, no LedService feature is in use, so the service is not
        // running.
        assertFalse(host.isRunning(LedService.class));

        click("static_lights_timeout");
        // Ticking the dialog's checkbox stores the _checkbox_checked key, and the field at child
        // index 2 of minutes_view gets 2 minutes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).performClick();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.minutes_view)).getChildAt(2)).setText("2");
        dialog.findViewById(R.id.button_ok).performClick();
        host.runServices();
        // The checkbox change reached BlnSettings, which started LedService.
        assertTrue(host.isRunning(LedService.class));

        long before = System.currentTimeMillis();
        // Lighting the LED as the lights library does is what schedules the LED_OFF alarm.
        device.lightsLibraryWrites("1");
        // 2 minutes are 120000 ms; the upper bound allows up to a second between reading the clock
        // and scheduling the alarm.
        long delay = host.alarm("garrotor.bln.control.pro.intent.LED_OFF").triggerAtTime - before;
        assertTrue(delay >= 120000 && delay < 121000);
        host.fire("garrotor.bln.control.pro.intent.LED_OFF");
        // Called before the read, so the file is checked only after the fired alarm has taken
        // effect.
        device.settle();
        assertEquals("0", device.get("notification_led"));
    }

    @Test
    public void eachChangeIsStoredUnderTheKeyItsGetterReadsAndSendsItsIntent() {
        prefs.edit().putBoolean("bln_enabled", true).putBoolean("proximity_enabled", true).commit();
        open();
        // The light is on, so shouldRestore holds and enabling blinking also starts the blink
        // service.
        device.lightsLibraryWrites("1");
        // Discards the intents sent while opening, so the next check sees only this test's clicks.
        sent();

        click("blinking_enabled");
        assertTrue(settings.isBlinkingEnabled());
        // A plain LedService start comes first, then BLINK_START, in the order the
        // blinking_enabled branch calls them.
        assertEquals(Arrays.asList("LedService", "LedService BLINK_START"), sent());
        click("blinking_enabled");
        assertFalse(settings.isBlinkingEnabled());
        // Turning blinking off sends only BLINK_STOP; tryDisable starts no service in this state.
        assertEquals(Arrays.asList("LedService BLINK_STOP"), sent());

        click("static_lights_timeout");
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox)).performClick();
        // Only the checkbox is ticked, so the duration keeps its stored default.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(settings.isStaticLightsTimeoutChecked());
        // STATIC_TIMEOUT_START follows because the light is on and LedPowerControl.shouldRestore
        // holds.
        assertEquals(Arrays.asList("LedService", "LedService STATIC_TIMEOUT_START"), sent());

        click("static_led_after_blinking");
        assertTrue(settings.isStaticLedAfterBlinking());
        click("blinking_off_below_battery_level");
        // Two presses store 10, so each press moves the percentage by 5.
        moveRight(ShadowDialog.getLatestDialog().findViewById(R.id.seekbar), 2);
        pressOk();
        assertEquals(10, settings.getBlinkingOffBelowBatteryLevel());
        // static_led_after_blinking and blinking_off_below_battery_level have no branch in
        // onSharedPreferenceChanged, so nothing was sent.
        assertEquals(Arrays.asList(), sent());

        click("proximity_enabled");
        // proximity_enabled was stored on, so the first tap turns it off.
        assertFalse(settings.isProximityEnabled());
        assertEquals(Arrays.asList("LedService BLN_PROMIXITY_STOP"), sent());
        click("proximity_enabled");
        assertEquals(Arrays.asList("LedService BLN_PROMIXITY_START"), sent());

        click("ringer_status");
        // Item 2 stores "2", off while the ringer sounds, which counts as active and so starts the
        // ringer watch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, settings.getRingerStatus());
        assertEquals(Arrays.asList("LedService BLN_RINGERMODE_START"), sent());
        click("ringer_status");
        // Item 0 ignores the ringer mode, so the stop intent follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("LedService BLN_RINGERMODE_STOP"), sent());

        click("battery_minimum_threshold");
        moveRight(ShadowDialog.getLatestDialog().findViewById(R.id.seekbar), 4);
        pressOk();
        // Four presses give 20, at 5 a press as above, and any value above 0 starts the check.
        assertEquals(20, settings.getBatteryMinimumThreshold());
        assertEquals(Arrays.asList("LedService BATTERY_THRESHOLD_CHECK_START"), sent());

        click("call_notification");
        assertTrue(settings.isCallNotificationEnabled());
        assertEquals(Arrays.asList("NotificationService START_CALL_NOTIFICATION"), sent());
        click("call_notification");
        assertEquals(Arrays.asList("NotificationService STOP_CALL_NOTIFICATION"), sent());

        // The test row has no listener branch; onPreferenceTreeClick sends the intent from the
        // checkbox state after the tap.
        click("test_notification");
        assertEquals(Arrays.asList("NotificationService START_TEST_NOTIFICATION"), sent());
        click("test_notification");
        assertEquals(Arrays.asList("NotificationService STOP_TEST_NOTIFICATION"), sent());
    }
}
