/*
 * A status row for the scheduler. The title shows enabled or disabled from the settings, and the
 * summary reflects the on/off time database: green when it is valid and red when it is corrupt.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.util.AttributeSet;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.scheduler.OnOffTimeProvider;

public class SchedulerStatus extends StatusPreference {

    public SchedulerStatus(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SchedulerStatus(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SchedulerStatus(final Context context) {
        super(context);
    }

    @Override
    protected final void updateStatus() {
        // The settings are read again on each refresh, so a change to the scheduler shows on the
        // next resume.
        final AppSettings appSettings = new AppSettings(getContext());
        if (!appSettings.isSchedulerEnabled()) {
            setTitleText(R.string.scheduler_status_formated_title, formatColoredResource(R.string.grey, R.string.disabled));
        } else {
            setTitleText(R.string.scheduler_status_formated_title, formatColoredResource(R.string.grey, R.string.enabled));
        }
        // The database is checked whether or not the scheduler is enabled.
        if (!OnOffTimeProvider.getDatabaseHelper(getContext()).isDatabaseValid()) {
            setSummaryHtml(formatColoredResource(R.string.red, R.string.database_corrupt));
        } else {
            setSummaryHtml(formatColoredResource(R.string.green, R.string.database_ok));
        }
    }
}
