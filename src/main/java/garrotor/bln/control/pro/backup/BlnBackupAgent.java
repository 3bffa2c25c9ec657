/*
 * Registers the app's default shared preferences file with Android's backup framework, so those
 * settings are backed up and restored.
 */
package garrotor.bln.control.pro.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BlnBackupAgent extends BackupAgentHelper {
	private static final String TAG = null;

	@Override
	public void onCreate() {
		// The name is the package name plus "_preferences", the file PreferenceManager uses for
		// default shared preferences.
		SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(
				this, this.getPackageName() + "_preferences");
		addHelper("default_prefs", prefs);
	}
}
