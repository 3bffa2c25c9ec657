/*
 * Robolectric tests for SettingsAppWidgetProvider. Each test places widgets through the shadow
 * AppWidgetManager and checks the drawable resource ids of the widget's state image and indicator
 * against the ON, OFF and TMPOFF pairs. Taps and preference changes go through broadcasts and an
 * AsyncTask whose executor is paused. For that reason settle must pump the main looper, the
 * background executor and the main looper again, in that order, before any assert. The
 * "bln_disabled_by" preference holds flag bits: a tap on the widget adds 8, and flags 1 and 4 come
 * from elsewhere.
 */
package garrotor.bln.control.pro.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import garrotor.bln.control.pro.BlnSettings;
import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.gui.status.BlnStatusScreen;
import garrotor.bln.control.pro.gui.status.BlnStatusScreenTest;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsAppWidgetProviderTest.WidgetHost.class)
public class SettingsAppWidgetProviderTest {

    /**
     * Robolectric's widget host updates widgets by id only; Android also redraws all widgets of a
     * provider at once.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passes the same RemoteViews to every id the shadow knows for that provider. One
            // provider-wide update therefore redraws all placed widgets.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Each pair is {state image resource, indicator resource}, in the order assertShows reads
     * them. TMPOFF has the same image as OFF and differs only in the indicator.
     */
    private static final int[] ON = {R.drawable.ic_appwidget_settings_bln_status_on,
            R.drawable.appwidget_settings_ind_on_single};
    private static final int[] OFF = {R.drawable.ic_appwidget_settings_bln_status_off,
            R.drawable.appwidget_settings_ind_off_single};
    private static final int[] TMPOFF = {R.drawable.ic_appwidget_settings_bln_status_off,
            R.drawable.appwidget_settings_ind_temp_single};

    private Device device;
    private Host host;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    /**
     * AsyncTasks queue here once setUp overrides the executor, and run only when settle calls
     * runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        device = new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // Every test starts with the app's switch on; tapWithTheAppSwitchedOffOpensTheSettings
        // turns it off again.
        prefs.edit().putBoolean("bln_enabled", true).commit();
        widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private int addWidget() {
        // Each call places another widget and returns its id, so a test can hold several at once,
        // as addedWidgetShows... does.
        return widgets.createWidget(SettingsAppWidgetProvider.class, R.layout.widget_bln_status);
    }

    private void assertShows(int[] state, int widget) {
        ImageView image = widgets.getViewFor(widget).findViewById(R.id.img_blnstate);
        ImageView indicator = widgets.getViewFor(widget).findViewById(R.id.ind_blnstate);
        // getCreatedFromResId gives the resource id the drawable was inflated from, so the check
        // compares resources, not pixels.
        assertEquals(state[0], shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(state[1], shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }

    /**
     * Taps the widget: its click PendingIntent goes out, the broadcast arrives and the
     * ApplyStateTask runs in the background and then on the main thread.
     */
    private void tap(int widget) {
        widgets.getViewFor(widget).findViewById(R.id.btn_blnstate).performClick();
        settle();
    }

    private void settle() {
        // The first idle delivers the broadcast and queues the task, runAll runs its background
        // part, and the second idle runs what it posts back. If the first idle were dropped,
        // runAll would find an empty queue.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapSwitchesBlnTemporarilyOffAndOnAgain() {
        int widget = addWidget();
        assertShows(ON, widget);

        tap(widget);
        // The first tap stores flag 8 and sets it in LedPowerControl, and the widget shows TMPOFF.
        assertEquals(8L, prefs.getLong("bln_disabled_by", 0));
        assertTrue(LedPowerControl.isFlagSet(8L));
        assertShows(TMPOFF, widget);
        host.runServices();
        assertEquals("LED service: {#888888 enabled} | {#00AA00 service running}", ledServiceRow());
        // With flag 8 active the LED service is running, and a lights-library write of "1" still
        // leaves notification_led at "0".
        device.lightsLibraryWrites("1");
        assertEquals("0", device.get("notification_led"));
        assertShows(TMPOFF, widget);

        tap(widget);
        // The default is -1, so this proves the key holds 0 rather than being absent.
        assertEquals(0L, prefs.getLong("bln_disabled_by", -1));
        assertShows(ON, widget);
        host.runServices();
        assertEquals("LED service: {#888888 disabled} | {#00AA00 service not running}", ledServiceRow());
        device.lightsLibraryWrites("1");
        assertEquals("1", device.get("notification_led"));
    }

    private static String ledServiceRow() {
        // Row 1 of a freshly built status screen is the LED service row.
        return BlnStatusScreenTest.row(Robolectric.buildActivity(BlnStatusScreen.class).setup().get(), 1);
    }

    @Test
    public void masterSwitchRedrawsTheWidget() {
        int widget = addWidget();
        ListView list = Robolectric.buildActivity(BlnSettings.class).setup().get().getListView();
        assertShows(ON, widget);
        for (int[] state : new int[][]{OFF, ON}) {
            // A new view for row 1 each pass; clicking the control in its widget_frame flips the
            // master switch, first to OFF and then back to ON.
            View row = list.getAdapter().getView(1, null, list);
            ((ViewGroup) row.findViewById(android.R.id.widget_frame)).getChildAt(0).performClick();
            settle();
            assertShows(state, widget);
        }
    }

    @Test
    public void addedWidgetShowsTemporarilyOffWithAFlagAndOffWithBlnOff() {
        prefs.edit().putLong("bln_disabled_by", 4L).commit();
        // Flag 4, set before the widget exists, already gives TMPOFF at placement.
        assertShows(TMPOFF, addWidget());
        // With the device's "enabled" at "0", the widget shows OFF even though flag 4 is still
        // stored, so OFF wins over TMPOFF.
        device.set("enabled", "0");
        assertShows(OFF, addWidget());
    }

    @Test
    public void tapWithTheAppSwitchedOffOpensTheSettings() {
        prefs.edit().putBoolean("bln_enabled", false).commit();
        device.set("enabled", "0");
        int widget = addWidget();
        assertShows(OFF, widget);

        // With both the preference and the device off, a tap opens BlnSettings and sets no flag,
        // and the widget stays OFF.
        tap(widget);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(BlnSettings.class.getName(), started.getComponent().getClassName());
        assertEquals(0L, prefs.getLong("bln_disabled_by", 0));
        assertShows(OFF, widget);
    }

    @Test
    public void flagsSetElsewhereRedrawAndRemovingTheLastWidgetClearsFlag8() {
        int widget = addWidget();
        // A flag set outside the widget still redraws it after settle: flag 1 gives TMPOFF, and
        // clearing it gives ON.
        LedPowerControl.enableFlag(host.app, 1L);
        settle();
        assertShows(TMPOFF, widget);
        LedPowerControl.disableFlag(host.app, 1L);
        settle();
        assertShows(ON, widget);

        // The tap adds flag 8. The APPWIDGET_DISABLED broadcast that follows, sent to this
        // provider, must clear the stored flags to 0 and leave LedPowerControl with none active.
        tap(widget);
        host.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(host.app, SettingsAppWidgetProvider.class)));
        settle();
        assertEquals(0L, prefs.getLong("bln_disabled_by", -1));
        assertFalse(LedPowerControl.hasActiveFlags());
    }

    @Test
    public void widgetPlacedBeforeTheProcessRestartedStillRedraws() throws Exception {
        int widget = addWidget();
        // The process ends: its receivers and static state go, the placed widget stays.
        for (BroadcastReceiver receiver : shadowOf(host.app).getReceiversForIntent(
                new Intent("garrotor.bln.control.pro.intent.BLN_STATE_CHANGED"))) {
            host.app.unregisterReceiver(receiver);
        }
        // A fresh Device and a second onCreate stand for the restarted process. Setting flag 1
        // afterwards must still redraw the widget placed before the restart to TMPOFF.
        device = new Device();
        host.app.onCreate();
        LedPowerControl.enableFlag(host.app, 1L);
        settle();
        assertShows(TMPOFF, widget);
    }
}
