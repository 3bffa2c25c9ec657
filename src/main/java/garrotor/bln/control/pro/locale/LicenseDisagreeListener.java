/*
 * Negative-button handler of the license dialog. It flags the activity as cancelled before
 * finishing it, so the host receives RESULT_CANCELED instead of a saved setting.
 */
package garrotor.bln.control.pro.locale;

import android.content.DialogInterface;

final class LicenseDisagreeListener implements DialogInterface.OnClickListener {
    final StatusSettingsActivity activity;

    LicenseDisagreeListener(StatusSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        activity.cancelled = true;
        activity.finish();
    }
}
