/*
 * Checks the status screen and the top row of the settings screen by reading each row through
 * row(), which rebinds it from the adapter and writes every coloured part as {#RRGGBB text}. Each
 * test seeds the device folder and preferences, starts or stops services through Host, then
 * compares row strings, so any change of wording, colour or row order shows as a string mismatch.
 * In these strings plain values are 888888, good states 00AA00, faults DD0000 and a BLN held off
 * by a flag 3366FF.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.RandomAccessFile;

import garrotor.bln.control.pro.BlnSettings;
import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.scheduler.OnOffTimeProvider;
import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlnStatusScreenTest {

    private Device device;
    private Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // BLN is on in the preferences for every test unless the test turns it off.
        prefs.edit().putBoolean("bln_enabled", true).commit();
    }

    /**
     * The row's title and summary as the list binds them, each coloured part marked {#RRGGBB
     * part}; a hidden view reads "-".
     */
    public static String row(PreferenceActivity screen, int position) {
        ListView list = screen.getListView();
        // A fresh view is bound on each call, so every check sees the current state without
        // rebuilding the screen.
        View row = list.getAdapter().getView(position, null, list);
        return colored(row.findViewById(android.R.id.title)) + " | " + colored(row.findViewById(android.R.id.summary));
    }

    private static String colored(TextView view) {
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden view prints "-", as in "Kernel BLN version: {#888888 12} | -".
            return "-";
        }
        StringBuilder text = new StringBuilder(view.getText());
        if (view.getText() instanceof Spanned) {
            Spanned spanned = (Spanned) view.getText();
            ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
            // Going from the last span back, and closing each span before opening it, keeps
            // earlier offsets valid while text is inserted.
            for (int i = spans.length - 1; i >= 0; i--) {
                text.insert(spanned.getSpanEnd(spans[i]), "}");
                // The mask drops the alpha byte and %06X pads to six hex digits, so opaque
                // 0xFFDD0000 prints as {#DD0000 .
                text.insert(spanned.getSpanStart(spans[i]),
                        String.format("{#%06X ", spans[i].getForegroundColor() & 0xFFFFFF));
            }
        }
        return text.toString();
    }

    @Test
    public void statusScreenShowsEachValueInItsColour() {
        prefs.edit().putBoolean("scheduler_enabled", true).putBoolean("blinking_enabled", true).commit();
        // Written with set(), so no observer fires; the screen reads these files when it binds.
        device.set("version", "12");
        device.set("liblights_version", "7");
        ServiceLauncher.startServices(host.app);
        // Publishes the started services to the ActivityManager, which the service rows query.
        host.runServices();
        BlnStatusScreen screen = Robolectric.buildActivity(BlnStatusScreen.class).setup().get();

        // Rows come in a fixed order, scheduler first and Android version last.
        assertEquals("Scheduler: {#888888 enabled} | {#00AA00 database ok}", row(screen, 0));
        assertEquals("LED service: {#888888 enabled} | {#00AA00 service running}", row(screen, 1));
        assertEquals("Notification service: {#888888 enabled} | {#00AA00 service running}", row(screen, 2));
        assertEquals("Kernel BLN version: {#888888 12} | -", row(screen, 3));
        assertEquals("Lights library BLN version: {#888888 7} | -", row(screen, 4));
        assertEquals("Phone model: {#888888 " + Build.MODEL + "} | -", row(screen, 5));
        assertEquals("Android version: {#888888 " + Build.VERSION.RELEASE + "} | -", row(screen, 6));
    }

    @Test
    public void ledServiceRowComparesNeedWithRunning() {
        prefs.edit().putBoolean("blinking_enabled", true).commit();
        BlnStatusScreen screen = Robolectric.buildActivity(BlnStatusScreen.class).setup().get();
        // Blinking is on but nothing has started the LED service, so its row is red.
        assertEquals("LED service: {#888888 enabled} | {#DD0000 service not running}", row(screen, 1));

        ServiceLauncher.startServices(host.app);
        host.runServices();
        prefs.edit().putBoolean("blinking_enabled", false).commit();
        // The preference is off while the service still runs, which is also red.
        assertEquals("LED service: {#888888 disabled} | {#DD0000 service still running}", row(screen, 1));

        LedService.stopLedService(host.app);
        host.runServices();
        // Once stopped, the row agrees with the preference and turns green.
        assertEquals("LED service: {#888888 disabled} | {#00AA00 service not running}", row(screen, 1));
    }

    @Test
    public void overallRowReadsEnabledOrDisabledWithItsReasons() {
        prefs.edit().putBoolean("blinking_enabled", true).commit();
        BlnSettings settings = Robolectric.buildActivity(BlnSettings.class).setup().get();
        // Nothing has run the services yet, so both are listed as missing.
        assertEquals("BLN: {#00AA00 enabled} | {#DD0000 LED service not running Notification service not running }",
                row(settings, 0));
        // Delivers the starts queued by then; with both services running the summary is hidden.
        host.runServices();
        assertEquals("BLN: {#00AA00 enabled} | -", row(settings, 0));

        String[] reasons = {"the scheduler", "Locale", "the widget", "the proximity sensor", "the ringer mode",
                "the low battery"};
        // Each flag bit is paired with the reason the row must show for it, such as 4 with the
        // scheduler; each is cleared before the next, so only one holds at a time.
        long[] flags = {4, 1, 8, 16, 32, 64};
        for (int i = 0; i < flags.length; i++) {
            LedPowerControl.enableFlag(host.app, flags[i]);
            assertEquals("BLN: {#3366FF disabled} | Held off by " + reasons[i] + ".", row(settings, 0));
            LedPowerControl.disableFlag(host.app, flags[i]);
        }

        prefs.edit().putBoolean("bln_enabled", false).commit();
        device.set("enabled", "0");
        // With both the preference and the kernel's enabled file off, BLN reads as plainly
        // disabled in grey.
        assertEquals("BLN: {#888888 disabled} | -", row(settings, 0));
    }

    @Test
    public void overallRowSaysNotWorkingWithoutKernelOrLightsLibrary() {
        BlnSettings settings = Robolectric.buildActivity(BlnSettings.class).setup().get();
        device.set("enabled", "0");
        // The kernel's enabled file reads 0 while the preference is on, so BLN is not working;
        // blinking is not enabled here and only the notification service is listed.
        assertEquals("BLN: {#DD0000 not working} | {#DD0000 Notification service not running }", row(settings, 0));
        device.remove("version");
        // Missing version files replace the summary: without version only the kernel is blamed,
        // without both files both are, and restoring version leaves the lights library.
        assertEquals("BLN: {#DD0000 not working} | The kernel does not support BLN.", row(settings, 0));
        device.remove("liblights_version");
        assertEquals("BLN: {#DD0000 not working} | Neither the kernel nor the lights library supports BLN.",
                row(settings, 0));
        device.set("version", "9");
        assertEquals("BLN: {#DD0000 not working} | The lights library does not support BLN.", row(settings, 0));
    }

    @Test
    public void corruptDatabaseShowsInRed() throws Exception {
        host.runServices();
        // Opening and closing a writable database makes sure the file exists on disk before it is
        // edited.
        OnOffTimeProvider.getDatabaseHelper(host.app).getWritableDatabase().close();
        // Overwrites the second page, where the tables start, and leaves the header readable.
        try (RandomAccessFile file = new RandomAccessFile(host.app.getDatabasePath("onOffTimes.db"), "rw")) {
            file.seek(16);
            // The SQLite header keeps the page size as a two-byte big-endian value at offset 16,
            // which readUnsignedShort reads; with 4096, the second page starts at byte 4096.
            int pageSize = file.readUnsignedShort();
            file.seek(pageSize);
            file.write(new byte[pageSize], 0, pageSize);
        }
        BlnStatusScreen screen = Robolectric.buildActivity(BlnStatusScreen.class).setup().get();
        // The scheduler preference was never set, so it reads disabled, while the damaged database
        // is reported in red.
        assertEquals("Scheduler: {#888888 disabled} | {#DD0000 database corrupt}", row(screen, 0));
        BlnSettings settings = Robolectric.buildActivity(BlnSettings.class).setup().get();
        host.runServices();
        // The overall row stays enabled in green but names the corrupt database as its reason.
        assertEquals("BLN: {#00AA00 enabled} | {#DD0000 database corrupt}", row(settings, 0));
    }
}
