/*
 * Runs when the license dialog is cancelled, for example with Back. It sets cancelled before
 * calling finish, because finish reads that flag and then reports RESULT_CANCELED.
 */
package garrotor.bln.control.pro.locale;

import android.content.DialogInterface;

final class LicenseCancelListener implements DialogInterface.OnCancelListener {
    final StatusSettingsActivity activity;

    LicenseCancelListener(StatusSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        activity.cancelled = true;
        activity.finish();
    }
}
