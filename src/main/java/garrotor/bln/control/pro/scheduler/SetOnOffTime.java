/*
 * Edits the on/off time whose id arrives in the OnOffTime_id extra. It loads the entry with
 * OnOffTimeScheduler.getTime into the state checkbox, the repeat preference and the hour and
 * minute fields, and closes at once if loading throws. Picking a time changes hour and minute and
 * marks the entry enabled. The back key saves everything through OnOffTimeScheduler.updateTime,
 * and the options menu item deletes the entry.
 */
package garrotor.bln.control.pro.scheduler;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import garrotor.bln.control.pro.R;

/**
 * Edits a single on/off time.
 */
public class SetOnOffTime extends PreferenceActivity implements TimePickerDialog.OnTimeSetListener {
    /**
     * Written back as the entry's enabled state on save. Picking a time sets it to true.
     */
    boolean enabledFlag;

    private Preference timePref;
    private OnOffTimeRepeatPreference repeatPref;
    private CheckBoxPreference stateCheckBox;

    private MenuItem deleteItem;

    /**
     * Read from the OnOffTime_id extra, with -1 when the extra is absent.
     */
    int onOffTimeId;
    private int hour;
    private int minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.onofftime_prefs);


        setContentView(R.layout.set_up_onoff_time);


        // Bind the preference buttons

        stateCheckBox = (CheckBoxPreference) findPreference("bln_state_select");
        timePref = findPreference("time");
        repeatPref = (OnOffTimeRepeatPreference) findPreference("setRepeat");


        // Use the list divider for the divider view
        ListView lv = (ListView) findViewById(android.R.id.list);
        // The divider image reuses the list's own divider drawable.
        ImageView dividerView = (ImageView) findViewById(R.id.divider_view);
        Drawable divider = lv.getDivider();
        dividerView.setBackgroundDrawable(divider);

        Button set_btn = (Button) findViewById(R.id.onoftime_save);
        Button del_btn = (Button) findViewById(R.id.onoftime_cancel);

        del_btn.setOnClickListener(new DeleteClickListener(this));
        set_btn.setOnClickListener(new SaveClickListener(this));

        // Pull stuff out of the intent.
        Intent intent = getIntent();
        onOffTimeId = intent.getIntExtra("OnOffTime_id", -1);
        // Any exception while loading or applying the stored time finishes the activity.
        try {
            OnOffTime onOffTime = OnOffTimeScheduler.getTime(getContentResolver(), onOffTimeId);
            enabledFlag = onOffTime.enabled;
            stateCheckBox.setChecked(onOffTime.turnOn);
            hour = onOffTime.hour;
            minute = onOffTime.minute;
            // The days are set before updateTimeSummary, which reads them to build the
            // next-occurrence text.
            repeatPref.setDays(onOffTime.daysOfWeek);
            updateTimeSummary();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == timePref) {
            // The picker opens at the current hour and minute, in 24-hour mode when the device
            // setting asks for it.
            new TimePickerDialog(SetOnOffTime.this, this, hour, minute, DateFormat.is24HourFormat(this)).show();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onBackPressed() {
        // Back always saves, so edits are written without a separate save step.
        this.saveAlarm();
        finish();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        this.updateTimeSummary();
        // Choosing a time re-enables an entry that had been switched off.
        this.enabledFlag = true;
    }

    private void updateTimeSummary() {
        timePref.setSummary(OnOffTimeScheduler.formatNextTime(this, this.hour, this.minute, repeatPref.getDays()));
    }

    //
// This is used to save the changes when we navigate away from the activity.
//
    final void saveAlarm() {
        OnOffTimeScheduler.updateTime(this, this.onOffTimeId, this.enabledFlag, stateCheckBox.isChecked(), this.hour, this.minute, repeatPref.getDays());
    }

    final void applyRestrictions() {
        // Clamps hour and minute into valid ranges, e.g. hour 25 becomes 23 and minute -3 becomes
        // 0.
        hour = Math.max(0, Math.min(23, hour));
        minute = Math.max(0, Math.min(59, minute));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        deleteItem = menu.add(0, 0, 0, R.string.delete_alarm);
        deleteItem.setIcon(R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == deleteItem) {
            // Delete this time.
            OnOffTimeScheduler.deleteTime(this, this.onOffTimeId);
            finish();
            return true;
        }
        // Returning false marks other items as not handled here.
        return false;
    }

}
