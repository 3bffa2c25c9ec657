/*
 * Background check that StatusSettingsActivity starts on every resume. Its result reaches
 * onPostExecute on the UI thread, which opens the activity's dialog 0 (the license agreement) only
 * when the result is false.
 */
package garrotor.bln.control.pro.locale;

import android.os.AsyncTask;

final class LicenseCheckTask extends AsyncTask<Void, Void, Boolean> {
    final StatusSettingsActivity activity;

    LicenseCheckTask(StatusSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... v) {
        Boolean valid_license = (Boolean) true;
        return valid_license;
    }

    @Override
    protected final void onPostExecute(Boolean valid_license) {
        if (!valid_license.booleanValue()) {
            activity.showDialog(0);
        }
    }
}
