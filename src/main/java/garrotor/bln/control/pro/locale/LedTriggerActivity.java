/*
 * Configures the shared toggle screen for option code 1, which LocaleReceiver handles by sending
 * NotificationService a start or stop locale-notification action.
 */
package garrotor.bln.control.pro.locale;

import garrotor.bln.control.pro.R;

public class LedTriggerActivity extends StatusSettingsActivity {

    @Override
    protected final int getPluginNameRes() {
        return R.string.locale_led_trigger_plugin_name;
    }

    @Override
    protected final int getOptionNameRes() {
        return R.string.locale_led_trigger_option_name;
    }

    @Override
    protected final int getOptionValue() {
        return 1;
    }

    @Override
    protected final String getHelpUrlKey() {
        return "df53g4df56h4";
    }
}
