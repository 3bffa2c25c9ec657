/*
 * Builds the website dialog over a plain activity with two list items and checks both buttons:
 * positive starts a view intent for the redirect address, negative runs the cancel listener,
 * closes the dialog and starts nothing. show() builds fresh items each time, and the field items
 * keeps the latest list for the checks.
 */
package garrotor.bln.control.pro.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.UpdateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebsiteDialogBuilderTest {

    private Activity activity;
    private OpenWebsiteItemList items;

    @Before
    public void setUp() throws Exception {
        // Resets the device folder and the app's static state before the activity is built.
        new Device();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog show(DialogInterface.OnCancelListener onCancel) {
        items = new OpenWebsiteItemList(activity, null);
        items.addDeleteItem(R.string.delete_alarm);
        items.addSyncItem(R.string.open_website);
        return new WebsiteDialogBuilder(activity, R.string.open_website, R.drawable.icon, items, "upgrade")
                .setOnCancelListener(onCancel).show();
    }

    @Test
    public void positiveButtonOpensTheAddressAndNegativeCancels() {
        AlertDialog dialog = show(null);
        assertEquals(2, items.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Index 0 of getCompoundDrawables is the left drawable, so each item shows an icon on
            // its left.
            assertNotNull(((TextView) items.getChildAt(i)).getCompoundDrawables()[0]);
        }
        assertEquals("Delete", ((TextView) items.getChildAt(0)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The address comes from UpdateChecker.buildRedirectUri with the tag passed to the
        // builder.
        assertEquals(UpdateChecker.buildRedirectUri("upgrade"), web.getData());

        boolean[] cancelled = {false};
        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        dialog = show(d -> cancelled[0] = true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
        // The negative button started no activity; the positive button's intent was already taken
        // from the queue above.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
