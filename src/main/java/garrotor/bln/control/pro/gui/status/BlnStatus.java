/*
 * Shows whether blinking works by combining kernel and liblights support, module readiness,
 * temporary-disable flags, settings and service state into one status row. If either kind of
 * support is missing, the title reads not working and the summary names what is missing. Otherwise
 * the title follows readiness, the enabled setting and the flags. The summary then collects flag
 * reasons plus red notes on stopped services or an invalid scheduler database. Each call reads all
 * of this again and builds new AppSettings objects.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.util.AttributeSet;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.scheduler.OnOffTimeProvider;
import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.NotificationService;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

public class BlnStatus extends StatusPreference {

    public BlnStatus(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public BlnStatus(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BlnStatus(final Context context) {
        super(context);
    }

    @Override
    protected final void updateStatus() {
        // Both kernel and liblights support are required; if either is missing, the outer else
        // branch sets only a red title and a summary naming the cause.
        if (BlinkController.isKernelSupported() && BlinkController.isLiblightsSupported(getContext())) {
            // Collects the reason text of each set flag; it stays empty when the module is ready
            // or the setting is off.
            final StringBuilder disableReason = new StringBuilder();

            // A green enabled title needs module readiness and no active power-control flag; any
            // active flag leads to the checks below even when the module is ready.
            if (BlinkController.isModReady() && !LedPowerControl.hasActiveFlags()) {
                setTitleText(R.string.bln_status_title, formatColoredResource(R.string.green, R.string.enabled));
            } else {
                final AppSettings appSettings = new AppSettings(getContext());
                // When the setting is switched off, the title shows grey disabled and no reason is
                // added.
                if (!appSettings.isEnabled()) {
                    setTitleText(R.string.bln_status_title, formatColoredResource(R.string.grey, R.string.disabled));
                } else {
                    // Switched on, yet not ready with no flag set: it is not working.
                    setTitleText(R.string.bln_status_title, formatColoredResource(R.string.red, R.string.not_working));
                    // Each set flag sets the same blue title instead and appends its reason, with
                    // a separator once text exists. Flags are checked in the order 4, 1, 8, 16, 32,
                    // 64.
                    if (LedPowerControl.isFlagSet(4L)) {
                        setTitleText(R.string.bln_status_title, formatColoredResource(R.string.blue, R.string.disabled));
                        // Reasons are joined with a space; for example, flags 4 and 1 give the
                        // scheduler text, a space, then the locale text.
                        disableReason.append((disableReason.length() > 0 ? " " : "") + getContext().getString(R.string.temporarily_disabled_scheduler));
                    }
                    if (LedPowerControl.isFlagSet(1L)) {
                        setTitleText(R.string.bln_status_title, formatColoredResource(R.string.blue, R.string.disabled));
                        disableReason.append((disableReason.length() > 0 ? " " : "") + getContext().getString(R.string.temporarily_disabled_locale));
                    }
                    if (LedPowerControl.isFlagSet(8L)) {
                        setTitleText(R.string.bln_status_title, formatColoredResource(R.string.blue, R.string.disabled));
                        disableReason.append((disableReason.length() > 0 ? " " : "") + getContext().getString(R.string.temporarily_disabled_widget));
                    }
                    if (LedPowerControl.isFlagSet(16L)) {
                        setTitleText(R.string.bln_status_title, formatColoredResource(R.string.blue, R.string.disabled));
                        disableReason.append((disableReason.length() > 0 ? " " : "") + getContext().getString(R.string.temporarily_disabled_proximity_sensor));
                    }
                    if (LedPowerControl.isFlagSet(32L)) {
                        setTitleText(R.string.bln_status_title, formatColoredResource(R.string.blue, R.string.disabled));
                        // When earlier reasons exist, the ringer-mode reason is preceded by a line
                        // break instead of a space.
                        disableReason.append((disableReason.length() > 0 ? "\n" : "") + getContext().getString(R.string.temporarily_disabled_ringermode));
                    }
                    if (LedPowerControl.isFlagSet(64L)) {
                        setTitleText(R.string.bln_status_title, formatColoredResource(R.string.blue, R.string.disabled));
                        disableReason.append((disableReason.length() > 0 ? " " : "") + getContext().getString(R.string.temporarily_disabled_battery_limit));
                    }
                }
            }

            final AppSettings appSettings = new AppSettings(getContext());
            // A bit mask of problems: 1 means the LED service is stopped, 2 the notification
            // service, 4 an invalid database. For example, with the app and blinking enabled, both
            // services stopped and a valid database, the mask is 3.
            int serviceProblems = 0;
            if (appSettings.isEnabled()) {
                // The LED service counts only while blinking is enabled, while the notification
                // service counts whenever the app is enabled.
                if (appSettings.isBlinkingEnabled()) {
                    if (!ServiceLauncher.isServiceRunning(getContext(), LedService.class)) {
                        serviceProblems |= 1;
                    }
                }
                if (!ServiceLauncher.isServiceRunning(getContext(), NotificationService.class)) {
                    serviceProblems |= 2;
                }
            }
            // The database is checked even when the app is disabled.
            if (!OnOffTimeProvider.getDatabaseHelper(getContext()).isDatabaseValid()) {
                serviceProblems |= 4;
            }

            if (serviceProblems != 0) {
                // A leading space sets the red text apart from earlier reasons, and each service
                // note ends in a space.
                String problemInfo = (disableReason.length() > 0 ? " " : "");
                if ((serviceProblems & 1) != 0) {
                    problemInfo += "LED " + getContext().getString(R.string.service_not_running) + " ";
                }
                if ((serviceProblems & 2) != 0) {
                    problemInfo += "Notification " + getContext().getString(R.string.service_not_running) + " ";
                }
                if ((serviceProblems & 4) != 0) {
                    problemInfo += getContext().getString(R.string.database_corrupt);
                }
                // Reasons and red problems are parsed as HTML together; for example, one reason
                // plus bits 1 and 4 gives the reason, then in red a space, the LED note and the
                // database note.
                setSummaryHtml(disableReason.toString() + formatColored(R.string.red, problemInfo));
            } else if (disableReason.length() > 0) {
                // When there are reasons but no problems, they are shown as plain text.
                setSummary(disableReason.toString());
            } else {
                // With no reason and no problem, the summary line is removed.
                hideSummary();
            }
        } else {
            setTitleText(R.string.bln_status_title, formatColoredResource(R.string.red, R.string.not_working));
            // If both are missing, the summary says the mod is not installed; if only one is
            // missing, it names that part.
            if (!BlinkController.isKernelSupported() && !BlinkController.isLiblightsSupported(getContext())) {
                setSummary(R.string.bln_mod_not_installed);
            } else if (!BlinkController.isKernelSupported()) {
                setSummary(R.string.bln_kernel_not_supported);
            } else if (!BlinkController.isLiblightsSupported(getContext())) {
                setSummary(R.string.bln_liblights_not_supported);
            } else {
                // Reached only if the support checks answer differently here than they did in the
                // outer test.
                setSummary(R.string.unknown_reason);
            }
        }

    }
}
