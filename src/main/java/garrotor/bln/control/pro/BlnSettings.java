/*
 * Loads the preference screen from xml/bln_settings and, when the master switch is stored on,
 * starts the services as soon as it opens. While the activity lives, it listens to every stored
 * change and turns the changed key into service starts, stops or intents. Each setting's effect is
 * therefore decided in onSharedPreferenceChanged, not by the preference views. The listener is
 * registered in onCreate and removed in onDestroy. The test row is the one exception, since it is
 * handled on click.
 */
package garrotor.bln.control.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.NotificationService;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;
import garrotor.bln.control.pro.widget.SettingsAppWidgetProvider;

/**
 * The settings screen. A stored change takes effect through the services' own entry points.
 */
public class BlnSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.bln_settings);
        // Created before the listener is registered, since onSharedPreferenceChanged reads through
        // it.
        settings = new AppSettings(this);
        if (settings.isEnabled()) {
            ServiceLauncher.startServices(this);
        }
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The checkbox has already toggled when this runs, so checked means the user just ticked
        // it: the first tap sends START_TEST_NOTIFICATION.
        if ("test_notification".equals(preference.getKey())) {
            send(NotificationService.class, ((CheckBoxPreference) preference).isChecked()
                    ? "START_TEST_NOTIFICATION" : "STOP_TEST_NOTIFICATION");
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("bln_enabled".equals(key)) {
            if (settings.isEnabled()) {
                ServiceLauncher.startServices(this);
                LedPowerControl.refreshLedState();
            } else {
                // The kernel switch is written here only when turning off; when turning on, the
                // services started above are what set enabled back to 1, as the tests check.
                BlinkController.disableBln();
                LedService.stopLedService(this);
                NotificationService.stopNotificationService(this);
            }
            SettingsAppWidgetProvider.updateWidgets(this);
        } else if ("blinking_enabled".equals(key)) {
            if (settings.isBlinkingEnabled()) {
                LedService.startLedService(this);
                // The blink service starts only when BLN and the light are on and no disable flag
                // is set.
                if (BlinkController.shouldRestore()) {
                    LedService.startBlinkService(this);
                }
            } else {
                LedService.stopBlinkService(this);
                LedService.tryDisable(this);
            }
        } else if ("static_lights_timeout_checkbox_checked".equals(key)) {
            if (!settings.isStaticLightsTimeoutChecked()) {
                LedService.stopStaticTimeoutService(this);
            } else {
                LedService.startLedService(this);
                if (LedPowerControl.shouldRestore()) {
                    LedService.startStaticTimeoutService(this);
                }
            }
        } else if ("proximity_enabled".equals(key)) {
            send(LedService.class, settings.isProximityEnabled() ? "BLN_PROMIXITY_START" : "BLN_PROMIXITY_STOP");
        } else if ("ringer_status".equals(key)) {
            // Ringer values 1 and 2 both start the ringer watch, and 0 stops it.
            send(LedService.class, settings.isRingerStatusActive() ? "BLN_RINGERMODE_START" : "BLN_RINGERMODE_STOP");
        } else if ("battery_minimum_threshold".equals(key)) {
            // Any threshold above 0 starts the check, and moving it back to 0 stops it;
            // blinking_off_below_battery_level has no branch, so changing it sends nothing.
            send(LedService.class, settings.hasBatteryMinimumThreshold()
                    ? "BATTERY_THRESHOLD_CHECK_START" : "BATTERY_THRESHOLD_CHECK_STOP");
        } else if ("call_notification".equals(key)) {
            if (settings.isCallNotificationEnabled()) {
                NotificationService.startCallNotification(this);
            } else {
                NotificationService.stopCallNotification(this);
            }
        }
    }

    private void send(Class service, String action) {
        // The action is the app's intent prefix plus the short name, so START_TEST_NOTIFICATION is
        // sent as garrotor.bln.control.pro.intent.START_TEST_NOTIFICATION to the named service
        // class.
        startService(new Intent(this, service).setAction("garrotor.bln.control.pro.intent." + action));
    }
}
