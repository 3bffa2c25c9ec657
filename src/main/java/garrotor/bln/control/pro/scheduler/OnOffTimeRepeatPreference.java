package garrotor.bln.control.pro.scheduler;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Preference that lets you pick which days of the week to apply an
 * on/off time. Shows a popup dialog with checkboxes to turn
 * on and off repeating on different days.
 */
public class OnOffTimeRepeatPreference extends ListPreference {

    // The currently selected days.
    private DaysOfWeek selectedDays = new DaysOfWeek(0);

    // Days being edited in the dialog; copied to selectedDays when the
    // dialog is confirmed.
    DaysOfWeek pendingDays = new DaysOfWeek(0);


    public OnOffTimeRepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] entries = symbols.getWeekdays();
        // The days are ordered Monday to Sunday so that list index i matches bit i in DaysOfWeek.
        String[] orderedEntries = {
                entries[Calendar.MONDAY],
                entries[Calendar.TUESDAY],
                entries[Calendar.WEDNESDAY],
                entries[Calendar.THURSDAY],
                entries[Calendar.FRIDAY],
                entries[Calendar.SATURDAY],
                entries[Calendar.SUNDAY]
        };

        setEntries(orderedEntries);
        // Entry values reuse the day names. The selection is kept in DaysOfWeek, not in the
        // ListPreference value.
        setEntryValues(orderedEntries);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Only a confirmed dialog changes selectedDays and the summary.
            selectedDays.copyFrom(pendingDays);
            setSummary(selectedDays.describe(getContext()));
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Checkboxes and pendingDays start from the confirmed selection, so toggles of a
        // cancelled dialog are not applied by the next confirmed one.
        pendingDays.copyFrom(selectedDays);
        builder.setMultiChoiceItems(
                getEntries(),
                selectedDays.toBooleanArray(),
                new RepeatChoiceListener(this));
    }

    /**
     * Sets both the confirmed and the pending days, then shows the summary for them.
     */
    public final void setDays(DaysOfWeek dow) {
        selectedDays.copyFrom(dow);
        pendingDays.copyFrom(dow);
        setSummary(dow.describe(getContext()));
    }

    /**
     * Returns the internal instance, not a copy. Changing it changes this preference's selection.
     */
    public final DaysOfWeek getDays() {
        return selectedDays;
    }
}
