/*
 * Writes a temporary folder holding the BLN kernel files, with BLN and the light off and both
 * version files present, and points BlinkController at it through its system property. It then
 * launches the app's launcher activity under Robolectric and prints the screen title, then one
 * line per row with the row's title and its visible summary. BlinkController reads the property on
 * every file access, so the property must be set before the activity is built for any device read
 * during setup to see this folder.
 */
package garrotor.bln.control.pro.example;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.BlnSettings;

/**
 * Starts the app as the launcher does, on a device stand-in folder, and prints the settings
 * screen's rows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

    @Test
    public void start() throws Exception {
        File device = Files.createTempDirectory("bln-device").toFile();
        String[][] files = {{"enabled", "0"}, {"notification_led", "0"}, {"blink_control", "0"},
                {"version", "9"}, {"liblights_version", "9"}};
        for (String[] file : files) {
            Files.write(new File(device, file[0]).toPath(), file[1].getBytes());
        }
        System.setProperty(BlinkController.DEVICE_PROPERTY, device.getPath());

        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launch intent from the manifest, so the activity started is the one a
        // launcher would open; the cast on the next line relies on it being BlnSettings.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        BlnSettings settings = (BlnSettings) Robolectric.buildActivity(BlnSettings.class, launch).setup().get();

        System.out.println("== " + settings.getTitle() + " ==");
        ListAdapter rows = settings.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh from the adapter instead of taken from the list's children,
            // so rows scrolled off screen are printed too.
            View row = rows.getView(i, null, settings.getListView());
            TextView title = (TextView) row.findViewById(android.R.id.title);
            TextView summary = (TextView) row.findViewById(android.R.id.summary);
            String line = title == null ? "" : title.getText().toString();
            // The summary is appended only when it is visible and not empty; TwoStatePreference
            // hides its summary view when it has no text to show.
            if (summary != null && summary.getVisibility() == View.VISIBLE && summary.getText().length() > 0) {
                line += "  |  " + summary.getText();
            }
            System.out.println(line);
        }
    }
}
