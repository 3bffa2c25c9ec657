/*
 * Checks that the backup agent named in the manifest registers a helper under "default_prefs" that
 * covers exactly the default shared preferences file.
 */
package garrotor.bln.control.pro.backup;

import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlnBackupAgentTest {

    @Test
    public void androidBacksUpTheDefaultPreferencesThroughTheAgent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read from the manifest, so the test fails if the agent is not declared there.
        String agentName = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName;
        BackupAgentHelper agent = (BackupAgentHelper) Class.forName(agentName).newInstance();
        // attach is hidden, so it is called by reflection; the agent needs its context before
        // onCreate builds the helper.
        ReflectionHelpers.callInstanceMethod(agent, "attach", ReflectionHelpers.ClassParameter.from(android.content.Context.class, app));
        agent.onCreate();

        // Reads the dispatcher's private map of helpers by key; these field names must match the
        // platform's.
        Map<String, Object> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        Object prefsHelper = helpers.get("default_prefs");
        String[] groups = ReflectionHelpers.getField(prefsHelper, "mPrefGroups");
        assertArrayEquals(new String[]{PreferenceManager.getDefaultSharedPreferencesName(app)}, groups);
        // Checks that the manifest names BlnBackupAgent itself.
        assertEquals(BlnBackupAgent.class.getName(), agentName);
    }
}
