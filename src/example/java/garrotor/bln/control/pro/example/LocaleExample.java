/*
 * Plays the plug-in host's side of the edit, save and fire exchange, against a temporary BLN
 * kernel folder with BLN and the light on. It opens BlinkStatusActivity with an edit intent,
 * clicks its toggle, saves through the options menu, and prints the result code, blurb and bundle.
 * It then broadcasts that bundle in a fire intent to the app's own package and runs the main
 * looper so the receiver handles it. Finally it prints blinking_enabled before and after, and
 * every service start the receiver asked for.
 */
package garrotor.bln.control.pro.example;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.locale.BlinkStatusActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Locale host's part on a device stand-in folder: opens the blinking plug-in's edit
 * screen, switches it on, saves, fires the saved setting and prints what changed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleExample {

    /**
     * Common prefix of the host's action and extra names; each use appends action.* or extra.* to
     * it.
     */
    private static final String LOCALE = "com.twofortyfouram.locale.intent.";

    @Test
    public void editSaveAndFire() throws Exception {
        File device = Files.createTempDirectory("bln-device").toFile();
        String[][] files = {{"enabled", "1"}, {"notification_led", "1"}, {"blink_control", "0"},
                {"version", "9"}, {"liblights_version", "9"}};
        for (String[] file : files) {
            Files.write(new File(device, file[0]).toPath(), file[1].getBytes());
        }
        System.setProperty(BlinkController.DEVICE_PROPERTY, device.getPath());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("bln_enabled", true).commit();

        // The edit request as a host sends it, with the breadcrumb extra naming the host.
        Intent edit = new Intent(LOCALE + "action.EDIT_SETTING").putExtra(LOCALE + "extra.BREADCRUMB", "Locale");
        BlinkStatusActivity screen = Robolectric.buildActivity(BlinkStatusActivity.class, edit).setup().get();
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.locale_option_status);
        System.out.println("== " + screen.getTitle() + " ==  toggle: " + toggle.getText());
        // Flips the toggle from its initial state, which the line above prints.
        toggle.performClick();
        ShadowActivity shadow = shadowOf(screen);
        // Runs the save menu item through the shadow's options menu; saving sets the result intent
        // read below.
        shadow.getOptionsMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_save, 0);
        Bundle saved = shadow.getResultIntent().getBundleExtra(LOCALE + "extra.BUNDLE");
        System.out.println("saved (result " + shadow.getResultCode() + "): "
                + shadow.getResultIntent().getStringExtra(LOCALE + "extra.BLURB") + "  " + saved);

        boolean before = prefs.getBoolean("blinking_enabled", false);
        // setPackage limits the broadcast to this app, so only its own receiver gets the fire
        // intent.
        screen.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").setPackage(screen.getPackageName())
                .putExtra(LOCALE + "extra.BUNDLE", saved));
        // Broadcasts are delivered on the main looper, so nothing changes until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("blinking_enabled: " + before + " -> " + prefs.getBoolean("blinking_enabled", false));
        // Each getNextStartedService call removes one queued start, so the loop drains the queue
        // and ends at null.
        for (Intent started; (started = shadowOf(screen.getApplication()).getNextStartedService()) != null; ) {
            System.out.println("service asked for: " + started.getComponent().getShortClassName()
                    + " " + started.getAction());
        }
    }
}
