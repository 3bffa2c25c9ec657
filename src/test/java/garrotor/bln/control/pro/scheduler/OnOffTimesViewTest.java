/*
 * Drives the on/off times list screen: listing the seeded rows, switching the scheduler, opening
 * the editor, and enabling, disabling or deleting rows. Helpers find rows and their text fields,
 * click rows, reopen the options menu to read the add item's visibility, and pick context menu
 * entries by title. Most actions post work to the main looper, so each is followed by idle before
 * the list, preferences, stored rows or alarm are read. The stored rows are read back through
 * OnOffTimeScheduler.getTime.
 */
package garrotor.bln.control.pro.scheduler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnOffTimesViewTest {

    private static final String EVENT = "garrotor.bln.control.pro.ON_OFF_EVENT";

    private Host host;
    private SharedPreferences prefs;
    private OnOffTimesView view;

    @Before
    public void setUp() throws Exception {
        new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        prefs.edit().putBoolean("bln_enabled", true).commit();
        // 24-hour format makes times show as "07:00" with no AM/PM text.
        Settings.System.putString(host.app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    private void open(boolean schedulerOn) {
        prefs.edit().putBoolean("scheduler_enabled", schedulerOn).commit();
        // The scheduler preference is written before the activity is built, so the first layout
        // reflects it.
        view = Robolectric.buildActivity(OnOffTimesView.class).setup().get();
    }

    private static void idle() {
        // Runs the work posted to the main looper, such as list refreshes after a change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Only rows that are laid out have a child view; positions are list positions.
        return ((ListView) view.findViewById(R.id.alarms_list)).getChildAt(position);
    }

    private String describe(int position) {
        String text = "";
        for (int id : new int[]{R.id.timeDisplay, R.id.am, R.id.daysOfWeek}) {
            // The time, the on/off label in the am field and the repeat days are joined with
            // spaces, then trimmed.
            text += " " + ((TextView) row(position).findViewById(id)).getText();
        }
        return text.trim();
    }

    private Intent clickRow(int position) {
        ListView list = view.findViewById(R.id.alarms_list);
        list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
        // Returns null when the click started no activity.
        return shadowOf(view).getNextStartedActivity();
    }

    private CheckBox rowBox(int position) {
        return row(position).findViewById(R.id.alarmButton);
    }

    private boolean addShown() {
        // Closing and reopening the menu prepares it again, so the add item's visibility matches
        // the current state.
        view.closeOptionsMenu();
        idle();
        view.openOptionsMenu();
        idle();
        return shadowOf(view).getOptionsMenu().findItem(R.id.menu_add_alarm).isVisible();
    }

    private boolean armed() {
        // A cancelled alarm counts as not armed.
        return host.alarm(EVENT) != null && !shadowOf(host.alarm(EVENT).operation).isCanceled();
    }

    private OnOffTime stored(int id) {
        return OnOffTimeScheduler.getTime(host.app.getContentResolver(), id);
    }

    private int rows() {
        return ((ListView) view.findViewById(R.id.alarms_list)).getAdapter().getCount();
    }

    /** Long-presses a row and picks the context menu entry with that title. */
    private void contextMenu(int position, String title) {
        assertTrue(row(position).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The dialog's list items are the context MenuItems, matched by their shown title.
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Fails the test when the title is not among the entries.
        fail("no " + title + " in the context menu");
    }

    @Test
    public void listsTheSeededTimesAndSwitchesTheSchedulerOnAndOff() {
        open(false);
        assertEquals("07:00 BLN on Every day", describe(0));
        assertEquals("22:00 BLN off Every day", describe(1));
        assertTrue(rowBox(0).isChecked());
        // With the scheduler off the rows show their state but cannot be changed, the add item is
        // hidden, and a row click opens nothing.
        assertFalse(rowBox(0).isEnabled());
        assertFalse(addShown());
        assertNull(clickRow(0));

        CheckBox scheduler = view.findViewById(R.id.scheduler_enabled);
        TextView summary = view.findViewById(R.id.scheduler_enabled_summary);
        // Turning the scheduler on stores the preference, changes the summary and arms the alarm.
        scheduler.performClick();
        idle();
        assertTrue(prefs.getBoolean("scheduler_enabled", false));
        assertEquals("The on/off times below switch BLN", summary.getText().toString());
        assertTrue(armed());
        assertTrue(rowBox(0).isEnabled());
        assertTrue(addShown());

        // The text area beside the checkbox switches the same setting.
        view.findViewById(R.id.scheduler_enabled_textviews).performClick();
        idle();
        assertFalse(scheduler.isChecked());
        assertFalse(prefs.getBoolean("scheduler_enabled", true));
        assertEquals("The on/off times are not used", summary.getText().toString());
        assertFalse(armed());
        // Turning the scheduler off clears its bit in bln_disabled_by, so it no longer holds BLN
        // off.
        assertEquals(0, prefs.getLong("bln_disabled_by", 0) & 4);
    }

    @Test
    public void rowClickAndAddMenuOpenTheEditorUntilTwelveRows() {
        open(true);
        // Row 1 is the 22:00 time, whose id is 1.
        Intent edit = clickRow(1);
        assertEquals(SetOnOffTime.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("OnOffTime_id", -1));

        // Each add creates a row with the next id, 3 to 12, and opens the editor on it.
        for (int id = 3; id <= 12; id++) {
            assertTrue(addShown());
            shadowOf(view).clickMenuItem(R.id.menu_add_alarm);
            idle();
            edit = shadowOf(view).getNextStartedActivity();
            // Class name and id are compared as one string, so one failure shows both values.
            assertEquals(SetOnOffTime.class.getName() + id, edit.getComponent().getClassName() + edit.getIntExtra("OnOffTime_id", -1));
        }
        assertEquals(12, rows());
        // New rows list at 08:00, switching on, with no repeat days, between the 07:00 and 22:00
        // rows.
        assertEquals("08:00 BLN on Only once", describe(1));
        // At twelve rows the add item is hidden.
        assertFalse(addShown());
    }

    @Test
    public void rowCheckboxAndContextMenuEnableDisableAndDeleteAfterConfirmation() {
        open(true);
        // Row 0 is id 2; its checkbox disables it at once.
        rowBox(0).performClick();
        idle();
        assertFalse(stored(2).enabled);

        contextMenu(0, "Enable");
        assertTrue(stored(2).enabled);
        contextMenu(1, "Disable");
        assertFalse(stored(1).enabled);

        // Delete asks first; the negative button keeps both rows.
        contextMenu(1, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This on/off time will be deleted.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, rows());
        contextMenu(1, "Delete");
        // The positive button deletes row 1 from the database and from the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(stored(1));
        assertEquals(1, rows());
    }

    @Test
    public void unreadableDatabaseShowsItsErrorAndNoAddItem() {
        // A directory where the database file should be makes opening it fail.
        host.app.getDatabasePath("onOffTimes.db").mkdirs();
        open(true);
        assertEquals("The on/off times cannot be read",
                ((TextView) view.findViewById(R.id.scheduler_enabled_summary)).getText().toString());
        assertFalse(addShown());
    }
}
