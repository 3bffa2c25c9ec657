/*
 * Configures the shared toggle screen for option code 4, which LocaleReceiver handles by saving
 * the static-lights timeout setting and starting or stopping its timeout service.
 */
package garrotor.bln.control.pro.locale;

import garrotor.bln.control.pro.R;

public class StaticLightTimeoutStatusActivity extends StatusSettingsActivity {

    @Override
    protected final int getPluginNameRes() {
        return R.string.locale_static_light_timeout_status_plugin_name;
    }

    @Override
    protected final int getOptionNameRes() {
        return R.string.locale_static_light_timeout_status_option_name;
    }

    @Override
    protected final int getOptionValue() {
        return 4;
    }

    @Override
    protected final String getHelpUrlKey() {
        return "09s8r0ad7sgv";
    }
}
