/*
 * Robolectric tests that drive NotificationService with start intents and system broadcasts
 * (screen on or off, phone state) and then check which notifications the shadow
 * NotificationManager holds under ids 16448241 and 241. Only 241 is asserted to carry LED lights.
 * setUp turns on the call_notification preference, puts the PowerManager in the screen-off state,
 * starts the service and runs it. After that, every helper sends its intent and calls
 * host.runServices straight away, so each assert sees what the service did in response.
 */
package garrotor.bln.control.pro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static final String ACTION = "garrotor.bln.control.pro.intent.";

    private Host host;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        new Device();
        host = new Host();
        notifications = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("call_notification", true).commit();
        // Only the PowerManager state changes here; no ACTION_SCREEN_OFF broadcast goes out, so
        // tests that depend on a screen-off event send one themselves through screen(false).
        shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        NotificationService.startNotificationService(host.app);
        host.runServices();
    }

    private void send(String action) {
        // The action is the prefix plus the given suffix, e.g. "START_TEST_NOTIFICATION" gives
        // "garrotor.bln.control.pro.intent.START_TEST_NOTIFICATION".
        host.app.startService(new Intent(host.app, NotificationService.class).setAction(ACTION + action));
        host.runServices();
    }

    private void broadcast(Intent intent) {
        host.app.sendBroadcast(intent);
        host.runServices();
    }

    private void screen(boolean on) {
        broadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void testNotificationShowsAndLightsWithTheScreenOffUntilStopped() {
        send("START_TEST_NOTIFICATION");
        assertEquals("BLN test notification", ShadowToast.getTextOfLatestToast());
        assertNotNull(notifications.getNotification(16448241));

        // A screen-off broadcast swaps the visible notification 16448241 for 241, which must have
        // the green ARGB colour 0xFF00FF00 and FLAG_SHOW_LIGHTS set; the next screen-on removes
        // 241.
        screen(false);
        Notification light = notifications.getNotification(241);
        assertEquals(0xFF00FF00, light.ledARGB);
        assertEquals(Notification.FLAG_SHOW_LIGHTS, light.flags & Notification.FLAG_SHOW_LIGHTS);
        assertNull(notifications.getNotification(16448241));
        screen(true);
        assertNull(notifications.getNotification(241));

        // Once STOP follows START, neither notification is present, and a later screen-off does
        // not bring the light back.
        send("START_TEST_NOTIFICATION");
        send("STOP_TEST_NOTIFICATION");
        assertNull(notifications.getNotification(16448241));
        screen(false);
        assertNull(notifications.getNotification(241));
    }

    @Test
    public void callThatRangAndWentIdleLightsOnceTheScreenGoesOff() {
        // A call that rang, was answered (OFFHOOK) and went idle lights nothing at the next
        // screen-off.
        screen(true);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        screen(false);
        assertNull(notifications.getNotification(241));

        screen(true);
        // A call that rang and went idle with no OFFHOOK in between lights 241, but only from the
        // next screen-off on.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(notifications.getNotification(241));
        screen(false);
        assertNotNull(notifications.getNotification(241));
        // The light shows only once: after the screen goes on and off again, 241 does not return.
        screen(true);
        screen(false);
        assertNull(notifications.getNotification(241));
    }

    @Test
    public void localeReasonStaysUntilRemoved() {
        // The screen is still off from setUp, so 241 appears at once. It hides while the screen is
        // on, returns at screen-off, and only STOP_LOCALE_NOTIFICATION removes it for good.
        send("START_LOCALE_NOTIFICATION");
        assertNotNull(notifications.getNotification(241));
        screen(true);
        assertNull(notifications.getNotification(241));
        screen(false);
        assertNotNull(notifications.getNotification(241));

        send("STOP_LOCALE_NOTIFICATION");
        assertNull(notifications.getNotification(241));
    }

    private void phone(String state) {
        // The phone state travels as TelephonyManager.EXTRA_STATE on an ACTION_PHONE_STATE_CHANGED
        // broadcast, and runServices follows as in the other helpers.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }
}
