/*
 * Wraps the app's default SharedPreferences with one typed getter or setter per setting, so every
 * reader applies the same default. Each call reads the preferences fresh, so separate instances
 * hold no copies and always agree. Setters use commit, which stores the value before returning, so
 * a read right afterwards sees it and registered change listeners such as BlnSettings run.
 */
package garrotor.bln.control.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the default shared preferences under the keys of the settings screen (xml/bln_settings).
 * Durations are milliseconds stored by TimeoutDialogPreference, with its checkbox under the same
 * key plus "_checkbox_checked"; percentages are stored by SeekBarPreference, where 0 means off.
 */
public final class AppSettings {

    /**
     * TimeoutDialogPreference stores its checkbox under the duration key plus this suffix; for
     * example, static_lights_timeout becomes static_lights_timeout_checkbox_checked, the key
     * BlnSettings listens for.
     */
    private static final String CHECKED = "_checkbox_checked";

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The master switch.
     */
    public boolean isEnabled() {
        return prefs.getBoolean("bln_enabled", false);
    }

    public boolean isSchedulerEnabled() {
        return prefs.getBoolean("scheduler_enabled", false);
    }

    public void setSchedulerEnabled(boolean enabled) {
        prefs.edit().putBoolean("scheduler_enabled", enabled).commit();
    }

    public boolean isBlinkingEnabled() {
        return prefs.getBoolean("blinking_enabled", false);
    }

    public void setBlinkingEnabled(boolean enabled) {
        prefs.edit().putBoolean("blinking_enabled", enabled).commit();
    }

    public long getBlinkingDuration() {
        // 30000 ms, so 30 seconds, when the key has never been stored.
        return prefs.getLong("blinking_duration", 30000);
    }

    /**
     * The "unlimited" checkbox of the blinking duration: blinking goes on until the LED turns off.
     */
    public boolean isLedAfterBlinkingOn() {
        return prefs.getBoolean("blinking_duration" + CHECKED, false);
    }

    public long getBlinkingOnTime() {
        // The on and off times both default to 1000 ms.
        return prefs.getLong("blinking_on_time", 1000);
    }

    public long getBlinkingOffTime() {
        return prefs.getLong("blinking_off_time", 1000);
    }

    public boolean isStaticLedAfterBlinking() {
        return prefs.getBoolean("static_led_after_blinking", false);
    }

    public boolean isStaticLedTimeoutAfterBlinkingChecked() {
        return prefs.getBoolean("static_led_timeout_after_blinking" + CHECKED, false);
    }

    public long getStaticLedTimeoutAfterBlinking() {
        // 600000 ms, ten minutes, when unset; the checkbox above is stored under its own key.
        return prefs.getLong("static_led_timeout_after_blinking", 600000);
    }

    public boolean isStaticLightsTimeoutChecked() {
        return prefs.getBoolean("static_lights_timeout" + CHECKED, false);
    }

    public void setStaticLightsTimeoutChecked(boolean checked) {
        prefs.edit().putBoolean("static_lights_timeout" + CHECKED, checked).commit();
    }

    public long getStaticLightsTimeout() {
        // Also ten minutes by default, like the static LED timeout above.
        return prefs.getLong("static_lights_timeout", 600000);
    }

    public boolean isProximityEnabled() {
        return prefs.getBoolean("proximity_enabled", false);
    }

    public long getProximityOffTimeout() {
        // 0 when unset.
        return prefs.getLong("proximity_off_timeout", 0);
    }

    /**
     * 0: ringer mode ignored, 1: off while silent or vibrating, 2: off while the ringer sounds.
     */
    public int getRingerStatus() {
        // The list preference stores its choice as a string, hence the parse; a stored value that
        // is not a number throws NumberFormatException.
        return Integer.parseInt(prefs.getString("ringer_status", "0"));
    }

    public boolean isRingerStatusActive() {
        int status = getRingerStatus();
        // Any other value, including 0, counts as inactive; BlnSettings chooses the start or stop
        // intent from this.
        return status == 1 || status == 2;
    }

    public int getBatteryMinimumThreshold() {
        // SeekBarPreference stores an int percentage; with 0, hasBatteryMinimumThreshold stays
        // false until the bar moves above 0.
        return prefs.getInt("battery_minimum_threshold", 0);
    }

    public boolean hasBatteryMinimumThreshold() {
        return getBatteryMinimumThreshold() > 0;
    }

    public int getBlinkingOffBelowBatteryLevel() {
        return prefs.getInt("blinking_off_below_battery_level", 0);
    }

    public boolean isCallNotificationEnabled() {
        return prefs.getBoolean("call_notification", false);
    }

    /**
     * LedPowerControl's disable flags that outlive the process.
     */
    public long getBlnDisabledBy() {
        return prefs.getLong("bln_disabled_by", 0L);
    }

    public void setBlnDisabledBy(long flags) {
        // Overwrites the whole stored value, so callers pass the complete set of flags, not one
        // flag to add.
        prefs.edit().putLong("bln_disabled_by", flags).commit();
    }

    public void acceptLicense() {
        prefs.edit().putBoolean("license_accepted", true).commit();
    }

    public int getUpdateNotificationType() {
        return prefs.getInt("update_notification_type", 0);
    }

    public long getLastUpdateCheck() {
        return prefs.getLong("last_update_check", 0L);
    }
}
