/*
 * Configures the shared toggle screen for option code 0, which LocaleReceiver handles by enabling
 * or disabling LED power flag 1 depending on the saved status.
 */
package garrotor.bln.control.pro.locale;

import garrotor.bln.control.pro.R;

public class BlnStatusActivity extends StatusSettingsActivity {

    @Override
    protected final int getPluginNameRes() {
        return R.string.locale_bln_status_plugin_name;
    }

    @Override
    protected final int getOptionNameRes() {
        return R.string.locale_bln_status_option_name;
    }

    @Override
    protected final int getOptionValue() {
        return 0;
    }

    @Override
    protected final String getHelpUrlKey() {
        return "as9d7a9s87d7";
    }
}
