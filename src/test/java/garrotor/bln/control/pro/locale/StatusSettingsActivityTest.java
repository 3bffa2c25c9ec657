/*
 * Opens each Locale status setting screen through a Locale edit intent and checks its title,
 * toggle, help item and save and cancel results. The open helper builds the intent, with an
 * optional bundle carrying the previous status, and starts the activity fully through Robolectric.
 * Each test then drives the options menu and reads back what the activity started or returned
 * through its shadow. Help is checked before save because saving finishes the activity.
 */
package garrotor.bln.control.pro.locale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.UpdateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusSettingsActivityTest {

    /**
     * Prefix shared by the Locale action and extra names built in open and read back from the
     * result intent.
     */
    private static final String LOCALE = "com.twofortyfouram.locale.intent.";
    /**
     * Prefix for the bundle keys that the status screens read and write.
     */
    private static final String EXTRA = "garrotor.bln.control.pro.locale.extra.";

    @Before
    public void setUp() throws Exception {
        // Built for its side effects before every test; the instance is not kept.
        new Device();
    }

    /**
     * Passing null for status leaves out the bundle, so the screen opens with no saved state.
     */
    private static StatusSettingsActivity open(Class<? extends StatusSettingsActivity> screen, Boolean status) {
        // The breadcrumb extra is the "Locale" part of the title checked as "Locale > ...".
        Intent edit = new Intent(LOCALE + "action.EDIT_SETTING").putExtra(LOCALE + "extra.BREADCRUMB", "Locale");
        if (status != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA + "OPTION_STATUS", status);
            edit.putExtra(LOCALE + "extra.BUNDLE", bundle);
        }
        // setup() runs create, start and resume, so the options menu exists when the tests use it.
        return Robolectric.buildActivity(screen, edit).setup().get();
    }

    @Test
    public void eachScreenOpensTogglesHelpsAndSaves() {
        // Columns: screen class, title suffix, blurb label, option number stored on save, and the
        // key whose redirect URI the help item must open.
        Object[][] screens = {
                {BlnStatusActivity.class, "BLN on/off", "BLN", 0, "as9d7a9s87d7"},
                {LedTriggerActivity.class, "BLN LED trigger", "LED", 1, "df53g4df56h4"},
                {SchedulerStatusActivity.class, "BLN scheduler", "Scheduler", 2, "g7df89g7897d"},
                {BlinkStatusActivity.class, "BLN blinking", "Blinking", 3, "jhg8j9gh8j9g"},
                {StaticLightTimeoutStatusActivity.class, "BLN static light timeout", "Static light timeout", 4, "09s8r0ad7sgv"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends StatusSettingsActivity> type = (Class<? extends StatusSettingsActivity>) screen[0];
            // Even option numbers start checked and odd ones unchecked, so both starting states
            // are covered: BLN (0) opens on, LED (1) opens off.
            boolean given = (Integer) screen[3] % 2 == 0;
            StatusSettingsActivity activity = open(type, given);
            ShadowActivity shadow = shadowOf(activity);
            assertEquals("Locale > " + screen[1], activity.getTitle().toString());
            ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.locale_option_status);
            assertEquals(given, toggle.isChecked());

            // Help must start a browser intent and leave the screen open; the test checks
            // isFinishing afterwards.
            assertTrue(shadow.getOptionsMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_help, 0));
            Intent help = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, help.getAction());
            assertEquals(UpdateChecker.buildRedirectUri((String) screen[4]), help.getData());
            assertFalse(activity.isFinishing());

            // Flipping the toggle before saving proves that the saved status comes from the toggle
            // and not from the incoming bundle.
            toggle.performClick();
            shadow.getOptionsMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_save, 0);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            Intent result = shadow.getResultIntent();
            Bundle saved = result.getBundleExtra(LOCALE + "extra.BUNDLE");
            // The option number lets one receiver tell which screen saved the bundle.
            assertEquals(screen[3], saved.getInt(EXTRA + "OPTION"));
            assertEquals(!given, saved.getBoolean(EXTRA + "OPTION_STATUS"));
            // The blurb shows the new state: BLN opened on, is toggled off and gives "BLN = OFF".
            assertEquals(screen[2] + " = " + (given ? "OFF" : "ON"), result.getStringExtra(LOCALE + "extra.BLURB"));
        }
    }

    @Test
    public void dontSaveCancelsAndHelpWithoutBrowserShowsAToast() {
        // With no bundle the toggle starts unchecked.
        StatusSettingsActivity activity = open(SchedulerStatusActivity.class, null);
        ShadowActivity shadow = shadowOf(activity);
        assertFalse(((ToggleButton) activity.findViewById(R.id.locale_option_status)).isChecked());

        // Makes startActivity fail when no activity matches, so help falls back to a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.getOptionsMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_help, 0);
        assertEquals("No application can open this page.", ShadowToast.getTextOfLatestToast());

        // Don't save finishes with RESULT_CANCELED and no result intent, so Locale keeps its
        // earlier setting.
        shadow.getOptionsMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_dontsave, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(null, shadow.getResultIntent());
    }
}
