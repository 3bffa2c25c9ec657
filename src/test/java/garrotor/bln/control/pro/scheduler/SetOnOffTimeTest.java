/*
 * Tests the single on/off time editor, a preference screen opened with the row id in the
 * OnOffTime_id extra. Rows are tapped by position to change the state, time and repeat days, and
 * dialogs are answered through Robolectric shadows. The tests then check the summaries and the
 * stored row after save, back, cancel or the delete menu item. Opening an id that no longer exists
 * closes the editor at once, and saving pulls an out-of-range time back within the day.
 */
package garrotor.bln.control.pro.scheduler;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetOnOffTimeTest {

    private Host host;
    private SetOnOffTime editor;

    @Before
    public void setUp() throws Exception {
        new Device();
        host = new Host();
        // 24-hour format makes the time summary "06:30".
        Settings.System.putString(host.app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    private void open(int id) {
        Intent intent = new Intent(host.app, SetOnOffTime.class).putExtra("OnOffTime_id", id);
        editor = Robolectric.buildActivity(SetOnOffTime.class, intent).setup().get();
    }

    /** Taps the preference row at that position: 0 state, 1 time, 2 repeat. */
    private void tap(int position) {
        ListView list = editor.findViewById(android.R.id.list);
        // The row view comes fresh from the adapter and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OnOffTime stored(int id) {
        return OnOffTimeScheduler.getTime(host.app.getContentResolver(), id);
    }

    /**
     * Opens the repeat dialog, toggles each listed day index (0 is Monday), then closes it with
     * the given button.
     */
    private void chooseDays(int button, int... days) {
        tap(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int day : days) {
            shadowOf(dialog).clickOnItem(day);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeRepeatDaysAndStateChangeTheRowAndSaveStoresIt() {
        OnOffTimeScheduler.setEnabled(host.app, 1, false); // picking a time enables it again
        open(1);
        tap(1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to 06:30; the positive button applies it.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:30", editor.findPreference("time").getSummary());

        // Negative drops the toggled Monday, so the summary stays "Every day".
        chooseDays(DialogInterface.BUTTON_NEGATIVE, 0);
        assertEquals("Every day", editor.findPreference("setRepeat").getSummary());
        // Positive with Saturday and Sunday unchecked leaves Monday to Friday.
        chooseDays(DialogInterface.BUTTON_POSITIVE, 5, 6);
        assertEquals("Mon, Tue, Wed, Thu, Fri", editor.findPreference("setRepeat").getSummary());
        // Tapping the state row turns row 1 from off to on.
        tap(0);

        editor.findViewById(R.id.onoftime_save).performClick();
        assertTrue(editor.isFinishing());
        OnOffTime time = stored(1);
        // Days 31 are bits 0 to 4, Monday to Friday; the row is enabled again because a time was
        // picked.
        assertEquals("6:30 31 on enabled", time.hour + ":" + time.minute + " " + time.daysOfWeek.toBitmask()
                + (time.turnOn ? " on" : " off") + (time.enabled ? " enabled" : " disabled"));
    }

    @Test
    public void backStoresDeleteRemovesAMissingRowClosesAndSaveKeepsTheTimeWithinTheDay() {
        open(2);
        // Row 2 starts as on; tapping the state switches it to off, and back stores that.
        tap(0);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertFalse(stored(2).turnOn);

        open(1);
        // The cancel button removes the open row and closes.
        editor.findViewById(R.id.onoftime_cancel).performClick();
        assertTrue(editor.isFinishing());
        assertNull(stored(1));

        open(2);
        editor.openOptionsMenu();
        // The options item with id 0 deletes the open row.
        shadowOf(editor).getOptionsMenu().performIdentifierAction(0, 0);
        assertTrue(editor.isFinishing());
        assertNull(stored(2));

        open(2); // gone: the editor closes at once
        assertTrue(editor.isFinishing());

        ContentValues values = new ContentValues();
        values.put("hour", 25);
        values.put("minutes", 75);
        // The new row's id is the last segment of the URI returned by insert.
        int id = Integer.parseInt(host.app.getContentResolver().insert(OnOffTimeContract.CONTENT_URI, values).getLastPathSegment());
        open(id);
        editor.findViewById(R.id.onoftime_save).performClick();
        // Save clamps hour 25 to 23 and minutes 75 to 59.
        assertEquals(23, stored(id).hour);
        assertEquals(59, stored(id).minute);
    }
}
