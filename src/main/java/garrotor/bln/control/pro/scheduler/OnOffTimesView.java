/*
 * Lists every on/off time from OnOffTimeScheduler.queryAll. It lets the user switch the whole
 * scheduler on or off and add, edit, toggle or delete entries. The enabled flag, loaded from
 * AppSettings, gates editing: item clicks do nothing, the context menu gets no items and the add
 * item stays hidden while it is false. Changing the checkbox stores the setting, re-arms or
 * cancels alarms through OnOffTimeScheduler and rebuilds the adapter over the single shared
 * cursor. If that cursor cannot be opened, the controls are disabled and a database error is
 * shown.
 */
package garrotor.bln.control.pro.scheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.R;

/**
 * OnOffTimesView for setting the ON or OFF times of the bln_state
 */

public class OnOffTimesView extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Mirrors the stored scheduler setting. refreshList, both menus and the item click handler
     * read it.
     */
    private boolean enabled = false;

    /**
     * The one cursor over all times. It is opened in onCreate, handed to every adapter refreshList
     * builds and closed in onDestroy. Null means the query failed.
     */
    private Cursor alarmCursor;
    private ListView alarmsList;

    /**
     * Lets onConfigurationChanged defer its refresh work to a later pass of the UI thread's
     * message loop.
     */
    private final Handler mHandler = new Handler();

    private RelativeLayout enabledTextViews;
    private CheckBox enabledCheckBox;
    private TextView enabledSummary;
    private TextView eventsCategoryTitle;

    LayoutInflater inflater;

    private AppSettings settings;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int onOffTimeId = (int) menuInfo.id;

        switch (item.getItemId()) {
            // Deletion happens only after OK is pressed. DeleteConfirmListener carries the id into
            // the dialog callback.
            case R.id.delete_alarm:
                // Confirm that the alarm will be deleted.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.delete_alarm))
                        .setMessage(getString(R.string.delete_alarm_confirm))
                        .setPositiveButton(android.R.string.ok,
                                new DeleteConfirmListener(this, onOffTimeId))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;

            case R.id.enable_alarm:
                // Builds an OnOffTime from the row under the pressed item and stores the opposite
                // of its enabled flag.
                Cursor c = (Cursor) alarmsList.getAdapter()
                        .getItem(menuInfo.position);
                OnOffTime time = new OnOffTime(c);
                OnOffTimeScheduler.setEnabled(this, time.id, !time.enabled);
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        inflater = LayoutInflater.from(this);
        settings = new AppSettings(this);
        // Read before the views are wired up, so the checkbox starts in the stored state.
        enabled = settings.isSchedulerEnabled();

        setContentView(R.layout.onoff_scheduler);
        enabledTextViews = (RelativeLayout) findViewById(R.id.scheduler_enabled_textviews);
        enabledCheckBox = (CheckBox) findViewById(R.id.scheduler_enabled);
        enabledSummary = (TextView) findViewById(R.id.scheduler_enabled_summary);
        eventsCategoryTitle = (TextView) findViewById(R.id.scheduler_events_category_title);
        enabledTextViews.setOnClickListener(this);
        // The initial state is set before the listener is attached, so it does not fire
        // onCheckedChanged or touch the alarms.
        enabledCheckBox.setChecked(enabled);
        enabledCheckBox.setOnCheckedChangeListener(this);

        alarmsList = (ListView) findViewById(R.id.alarms_list);

        try {
            // A failing query is caught and leaves alarmCursor null. refreshList then switches to
            // the disabled error state.
            alarmCursor = OnOffTimeScheduler.queryAll(getContentResolver());
            alarmsList.setOnItemClickListener(this);
            alarmsList.setOnCreateContextMenuListener(this);
        } catch (Exception e) {
            alarmCursor = null;
        }

        refreshList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The refresh is posted to the handler instead of running inside the configuration
        // callback.
        mHandler.post(new RefreshRunnable(this));
    }

    /**
     * Resets the list adapter and the enabled state of the views.
     */
    final void refreshList() {
        // The adapter is rebuilt on every call so it picks up the current enabled state. The old
        // one lets go of the shared cursor, so its observers do not pile up.
        if (alarmCursor != null ) {
            if (alarmsList.getAdapter() != null) {
                ((OnOffTimesAdapter) alarmsList.getAdapter()).swapCursor(null);
            }
            alarmsList.setAdapter(new OnOffTimesAdapter(this, this, alarmCursor, enabled));
            alarmsList.setVerticalScrollBarEnabled(true);
            eventsCategoryTitle.setEnabled(enabled);
            // Listeners are attached again only when enabled. While disabled, each handler checks
            // enabled itself and does nothing.
            if (enabled) {
                alarmsList.setOnItemClickListener(this);
                alarmsList.setOnCreateContextMenuListener(this);
                enabledSummary.setText(R.string.bln_scheduler_enabled_summaryOn);
            } else
                enabledSummary.setText(R.string.bln_scheduler_enabled_summaryOff);
        } else{
            // Without a cursor every control is disabled, so the scheduler cannot be toggled and
            // no entries are listed.
            enabledTextViews.setEnabled(false);
            enabledCheckBox.setEnabled(false);
            enabledSummary.setEnabled(false);
            alarmsList.setEnabled(false);
            enabledSummary.setText(R.string.bln_scheduler_database_error);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the shared cursor opened in onCreate. It is null when that query failed.
        if (alarmCursor != null)
            alarmCursor.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // No items are inflated while the scheduler is off, so a long press shows no menu.
        if (enabled) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The header shows the entry's time: its hour and minute are set on today's calendar
            // and formatted by OnOffTimeScheduler.
            Cursor c = (Cursor) alarmsList.getAdapter().getItem(
                    info.position);
            final OnOffTime alarm = new OnOffTime(c);

            // Create time string

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
            calendar.set(Calendar.MINUTE, alarm.minute);
            String time = OnOffTimeScheduler.formatTime(this, calendar);

            // Construct data for the header
            View headerView = this.inflater.inflate(R.layout.context_menu_header, null);

            TextView label = (TextView) headerView.findViewById(R.id.header_time);
            label.setText(time);


            menu.setHeaderView(headerView);

            // Change the menu item to turn on/off the alarm
            if (alarm.enabled) {
                // For an entry that is already on, the toggle item is retitled to disable,
                // matching the flip done in onContextItemSelected.
                menu.findItem(R.id.enable_alarm).setTitle(
                        R.string.disable_alarm);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        if (enabled) {
            // Launch preference activity
            try {
                Intent i = new Intent(OnOffTimesView.this,
                        SetOnOffTime.class);
                // The list row id is narrowed to int and passed as the record id that SetOnOffTime
                // loads.
                i.putExtra("OnOffTime_id", (int) id);
                startActivity(i);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.findItem(R.id.menu_add_alarm);
        // The add item is shown only while the times could be read, the scheduler is enabled and
        // fewer than 12 entries exist.
        item.setVisible(alarmCursor != null && alarmsList.getAdapter().getCount() < 12 && enabled);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_add_alarm:
                // A new row is inserted before the editor opens. Path segment 1 of the returned
                // URI is its id, e.g. ".../onOffTime/5" gives 5.
                Uri uri = OnOffTimeScheduler.insertDefault(getContentResolver());

                // Get the new record id
                int onOffTimeId;
                onOffTimeId = Integer.parseInt(uri.getPathSegments().get(1));


                // Launch preference activity
                try {
                    Intent intent = new Intent(OnOffTimesView.this, SetOnOffTime.class);
                    intent.putExtra("OnOffTime_id", onOffTimeId);
                    startActivity(intent);
                } catch (Exception ex) {
                }

                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == enabledCheckBox) {
            // The new value is stored first, then alarms are re-armed or cancelled, then the list
            // is rebuilt to match.
            enabled = isChecked;

            settings.setSchedulerEnabled(enabled);

            if (enabled) {
                OnOffTimeScheduler.refreshAlarms(this);
            } else {
                OnOffTimeScheduler.disableAlarms(this);
            }

            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == enabledTextViews) {
            // Tapping the label area toggles the checkbox, which runs onCheckedChanged just as
            // tapping the box itself does.
            enabledCheckBox.setChecked(!enabledCheckBox.isChecked());
        }
    }

}
