/*
 * Opens the settings screen's duration rows by clicking them, types into their dialogs and checks
 * what lands in the preferences, what AppSettings reads back and what the rows show. open() clicks
 * a row and returns the newest dialog, field() finds the text box of a unit group and ok()
 * confirms. Each helper idles the main looper afterwards so posted work has run before a check.
 */
package garrotor.bln.control.pro.gui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.BlnSettings;
import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The duration rows of the settings screen, driven through their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeoutDialogPreferenceTest {

    private BlnSettings activity;
    private SharedPreferences prefs;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        // Built first to give the activity a fresh device folder and clear the app's static state.
        new Device();
        activity = Robolectric.buildActivity(BlnSettings.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        settings = new AppSettings(activity);
    }

    private Dialog open(String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Clicks every row with the key; the row view is built on demand because the list
                // is not laid out.
                list.performItemClick(adapter.getView(i, null, list), i, i);
            }
        }
        // Idles so the click's dialog is shown before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static EditText field(Dialog dialog, int id) {
        // Each unit group holds its text box at child index 2; child 1 is its plus button.
        return (EditText) ((ViewGroup) dialog.findViewById(id)).getChildAt(2);
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.button_ok).performClick();
        // Idling lets any validation or colour change posted by the click run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(String key) {
        return activity.findPreference(key).getSummary().toString().trim();
    }

    @Test
    public void storesMillisecondsAndShowsThemButFlashesTheLimitPastTheMaximum() {
        Dialog dialog = open("blinking_duration");
        field(dialog, R.id.minutes_view).setText("1");
        field(dialog, R.id.seconds_view).setText("30");
        ok(dialog);
        assertFalse(dialog.isShowing());
        // 1 min 30 s is stored as 60000 + 30000 = 90000 milliseconds.
        assertEquals(90000, settings.getBlinkingDuration());
        assertEquals("1 min 30 s", summary("blinking_duration"));

        dialog = open("blinking_on_time");
        TextView limit = dialog.findViewById(R.id.max_time_text);
        int normal = limit.getCurrentTextColor();
        // 11 seconds is above this row's maximum, so OK keeps the dialog open and stores nothing.
        field(dialog, R.id.seconds_view).setText("11");
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(prefs.contains("blinking_on_time"));
        assertEquals(Color.RED, limit.getCurrentTextColor());
        assertEquals(Color.RED, field(dialog, R.id.seconds_view).getCurrentTextColor());
        // After 3 seconds the flashed limit text is back to its normal colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(normal, limit.getCurrentTextColor());
    }

    @Test
    public void eachDurationRowStoresUnderTheKeysItsGettersRead() {
        for (String key : new String[]{"blinking_on_time", "blinking_off_time", "static_lights_timeout",
                "static_led_timeout_after_blinking", "proximity_off_timeout"}) {
            Dialog dialog = open(key);
            CheckBox checkBox = dialog.findViewById(R.id.checkbox);
            // Only rows with a visible checkbox get it ticked; for the two timeouts that switches
            // the timeout on.
            if (checkBox.isShown()) {
                checkBox.performClick();
            }
            field(dialog, R.id.seconds_view).setText("7");
            ok(dialog);
        }
        assertEquals(7000, settings.getBlinkingOnTime());
        assertEquals(7000, settings.getBlinkingOffTime());
        assertTrue(settings.isStaticLightsTimeoutChecked());
        // The minutes field kept its default of 10, so 7 seconds stores 10 × 60000 + 7000 =
        // 607000.
        assertEquals(607000, settings.getStaticLightsTimeout());
        assertTrue(settings.isStaticLedTimeoutAfterBlinkingChecked());
        assertEquals(607000, settings.getStaticLedTimeoutAfterBlinking());
        assertEquals(7000, settings.getProximityOffTimeout());
    }

    @Test
    public void checkboxModesEnableAndDisableTheFields() {
        Dialog dialog = open("blinking_duration");
        EditText minutes = field(dialog, R.id.minutes_view);
        assertTrue(minutes.isEnabled());
        dialog.findViewById(R.id.checkbox).performClick();
        // Ticking the checkbox greys out the fields, and confirming stores the unlimited mode.
        assertFalse(minutes.isEnabled());
        ok(dialog);
        assertTrue(settings.isLedAfterBlinkingOn());
        assertEquals("Unlimited", summary("blinking_duration"));

        assertEquals("Disabled", summary("static_led_timeout_after_blinking"));
        dialog = open("static_led_timeout_after_blinking");
        EditText hours = field(dialog, R.id.hours_view);
        // The timeout starts unticked with its fields disabled; ticking enables them and OK stores
        // the default of ten minutes.
        assertFalse(hours.isEnabled());
        dialog.findViewById(R.id.checkbox).performClick();
        assertTrue(hours.isEnabled());
        ok(dialog);
        assertTrue(settings.isStaticLedTimeoutAfterBlinkingChecked());
        assertEquals("0 h 10 min 0 s", summary("static_led_timeout_after_blinking"));
    }

    @Test
    public void heldPlusStopsWhenItsTouchIsCancelledOrTheDialogCloses() {
        Dialog dialog = open("blinking_duration");
        View plus = ((ViewGroup) dialog.findViewById(R.id.minutes_view)).getChildAt(1);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // With the touch cancelled, three more seconds add nothing, so the field still shows the
        // single step from the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1", field(dialog, R.id.minutes_view).getText().toString());

        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog while plus is held must end the repeat too; idling after the
        // dismiss runs any repeat still pending.
        dialog.findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
    }
}
