/*
 * Configures the shared toggle screen for option code 3, which LocaleReceiver handles by saving
 * the blinking setting and starting or stopping blinking. It also supplies the title and label
 * strings and a help key.
 */
package garrotor.bln.control.pro.locale;

import garrotor.bln.control.pro.R;

/**
 * This is the "edit" activity for a Locale Plug-in.
 */
public class BlinkStatusActivity extends StatusSettingsActivity {

    @Override
    protected final int getPluginNameRes() {
        return R.string.locale_blink_status_plugin_name;
    }

    @Override
    protected final int getOptionNameRes() {
        return R.string.locale_blink_status_option_name;
    }

    @Override
    protected final int getOptionValue() {
        return 3;
    }

    @Override
    protected final String getHelpUrlKey() {
        return "jhg8j9gh8j9g";
    }

}
