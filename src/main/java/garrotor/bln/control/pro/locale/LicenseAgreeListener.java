/*
 * Positive-button handler of the license dialog that StatusSettingsActivity builds. It records
 * acceptance through an AppSettings made from the activity's base context, and the activity keeps
 * running.
 */
package garrotor.bln.control.pro.locale;

import android.content.DialogInterface;

import garrotor.bln.control.pro.AppSettings;

final class LicenseAgreeListener implements DialogInterface.OnClickListener {
    final StatusSettingsActivity activity;

    LicenseAgreeListener(StatusSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        AppSettings settings = new AppSettings(activity.getBaseContext());
        settings.acceptLicense();
    }
}
