/*
 * Configures the shared toggle screen for option code 2, which LocaleReceiver handles by saving
 * the scheduler setting and refreshing or disabling the on/off alarms.
 */
package garrotor.bln.control.pro.locale;

import garrotor.bln.control.pro.R;

/**
 * This is the "edit" activity for a Locale Plug-in.
 */
public class SchedulerStatusActivity extends StatusSettingsActivity {

    @Override
    protected final int getPluginNameRes() {
        return R.string.locale_scheduler_status_plugin_name;
    }

    @Override
    protected final int getOptionNameRes() {
        return R.string.locale_scheduler_status_option_name;
    }

    @Override
    protected final int getOptionValue() {
        return 2;
    }

    @Override
    protected final String getHelpUrlKey() {
        return "g7df89g7897d";
    }
}
