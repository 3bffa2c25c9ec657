/*
 * Applies a saved Locale setting when the host broadcasts its fire action. It checks the intent,
 * then reads an option code and a boolean status from the nested bundle that
 * StatusSettingsActivity.finish wrote. If the app is enabled it starts the app's services, then
 * applies the status to one feature: LED power flag (0), locale notification (1), on/off scheduler
 * (2), blinking (3) or static light timeout (4). Unknown codes change nothing beyond that service
 * start.
 */
package garrotor.bln.control.pro.locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.scheduler.OnOffTimeScheduler;
import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.NotificationService;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

/**
 * This is the "fire" receiver.
 */
public final class LocaleReceiver extends BroadcastReceiver {

    private static final String TAG = null;


    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Any action other than the Locale fire action only logs an error and has no effect.
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            Log.e(TAG, String.format("Received unexpected Intent action %s", intent.getAction()));
            return;
        }
        try {
            // Forces unparcelling so that a foreign Serializable fails here
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Custom serializable attack detected; do not send custom Serializable " +
                    "subclasses to this receiver", e);
            return;
        }
        Bundle bundleExtra = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (bundleExtra == null) {
            Log.e(TAG, "Received null BUNDLE");
            return;
        }
        try {
            // The nested setting bundle gets the same forced unparcel check, so an unreadable
            // value fails here and not inside the switch.
            bundleExtra.containsKey(null);
        } catch (Exception e) {
            Log.e(TAG, "Custom serializable attack detected; do not send custom Serializable " +
                    "subclasses to this receiver", e);
            return;
        }
        // Both keys must be present: getInt and getBoolean would otherwise quietly return 0 and
        // false, and 0 is a real option code.
        if (!bundleExtra.containsKey("garrotor.bln.control.pro.locale.extra.OPTION")) {
            Log.e(TAG, "Missing OPTION param in Bundle");
            return;
        }
        if (!bundleExtra.containsKey("garrotor.bln.control.pro.locale.extra.OPTION_STATUS")) {
            Log.e(TAG, "Missing STATUS param in Bundle");
            return;
        }
        final int option = bundleExtra.getInt("garrotor.bln.control.pro.locale.extra.OPTION");
        final boolean status = bundleExtra.getBoolean("garrotor.bln.control.pro.locale.extra.OPTION_STATUS");


        AppSettings appSettings = new AppSettings(context);
        // Services start whenever the app is enabled, whichever option is firing.
        if (appSettings.isEnabled()) {
            ServiceLauncher.startServices(context);
        }
        switch (option) {
            case 0: {
                // Option 0: a false status enables flag 1, and a true status disables it only
                // while the app is enabled. The flag's meaning lives in LedPowerControl.
                if (!status) {
                    LedPowerControl.enableFlag(context, 1L);
                } else {
                    appSettings = new AppSettings(context);
                    if (appSettings.isEnabled()) {
                        LedPowerControl.disableFlag(context, 1L);
                    }
                }
                break;
            }
            case 1: {
                // Option 1 only forwards the status to NotificationService as a start or stop
                // action.
                final Intent notifyIntent = new Intent(context, NotificationService.class);
                if (status) {
                    notifyIntent.setAction("garrotor.bln.control.pro.intent.START_LOCALE_NOTIFICATION");
                } else {
                    notifyIntent.setAction("garrotor.bln.control.pro.intent.STOP_LOCALE_NOTIFICATION");
                }
                context.startService(notifyIntent);
                break;
            }
            case 2: {
                appSettings = new AppSettings(context);
                // Option 2 saves the scheduler status first, then re-arms or removes the on/off
                // alarms to match it.
                appSettings.setSchedulerEnabled(status);
                if (status) {
                    OnOffTimeScheduler.refreshAlarms(context);
                } else {
                    OnOffTimeScheduler.disableAlarms(context);
                }
                break;
            }
            case 3:
                appSettings = new AppSettings(context);
                // Option 3 saves the blinking setting. Enabling starts the LED service and resumes
                // blinking only when BlinkController reports a state to restore. Disabling stops
                // blinking and then tries to disable the LED service.
                appSettings.setBlinkingEnabled(status);
                if (status) {
                    LedService.startLedService(context);
                    if (BlinkController.shouldRestore()) {
                        LedService.startBlinkService(context);
                    }
                } else {
                    LedService.stopBlinkService(context);
                    LedService.tryDisable(context);
                }
                break;
            case 4: {
                appSettings = new AppSettings(context);
                // Option 4 saves the static-lights timeout setting. Enabling starts the LED
                // service and starts the timeout service only when LedPowerControl reports a state
                // to restore. Disabling stops the timeout service.
                appSettings.setStaticLightsTimeoutChecked(status);
                if (status) {
                    LedService.startLedService(context);
                    if (LedPowerControl.shouldRestore()) {
                        LedService.startStaticTimeoutService(context);
                    }
                } else {
                    LedService.stopStaticTimeoutService(context);
                }
                break;
            }
        }
    }
}
