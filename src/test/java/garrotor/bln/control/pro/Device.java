/*
 * Keeps a temporary folder of BLN device files for a test and reports writes to the app's file
 * observers as the kernel would. The constructor points BlinkController.DEVICE_PROPERTY at the
 * folder, seeds the files and clears the app's static state, so it must run before any activity or
 * service of the test is built. The map of last reported contents decides what counts as new.
 * set() records its value as already reported, lightsLibraryWrites() reports at once, and settle()
 * reports only files that differ from the map, which is how the app's own writes reach the
 * observers.
 */
package garrotor.bln.control.pro;

import android.os.FileObserver;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.NotificationService;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;
import garrotor.bln.control.pro.widget.SettingsAppWidgetProvider;

/**
 * The device stand-in of a test: a temporary BLN folder with BLN on, the LED off, blinking
 * supported and both versions 9. Writes by the phone's lights library are reported to the
 * watching observers at once; the app's own writes when settle() looks.
 */
public final class Device {

    public final File dir;
    /**
     * Last content reported per file path; a file whose content differs from its entry here holds
     * a write the observers have not seen.
     */
    private final Map<String, String> reported = new HashMap<>();

    public Device() throws IOException {
        dir = Files.createTempDirectory("bln-device").toFile();
        // Set before any file is written, so the app reads this folder for the rest of the test.
        System.setProperty(BlinkController.DEVICE_PROPERTY, dir.getPath());
        set("enabled", "1");
        set("notification_led", "0");
        set("blink_control", "0");
        set("version", "9");
        set("liblights_version", "9");
        // Runs after the files exist, so no observer or flag left by an earlier test survives into
        // this one.
        resetAppState();
    }

    public void set(String name, String value) {
        try {
            Files.write(new File(dir, name).toPath(), value.getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Records the value as reported, so a write made by the test itself never fires an
        // observer; only lightsLibraryWrites() and settle() do.
        reported.put(new File(dir, name).getPath(), value);
    }

    public String get(String name) {
        try {
            // Returns the trimmed content, or null when the file is missing or unreadable;
            // settle() skips such files.
            return new String(Files.readAllBytes(new File(dir, name).toPath())).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public void remove(String name) {
        // Deletes without touching the reported map; a later set() of the same name writes and
        // records it again.
        new File(dir, name).delete();
    }

    /**
     * The phone's lights library writes notification_led, and the kernel reports it.
     */
    public void lightsLibraryWrites(String value) {
        set("notification_led", value);
        // Reported explicitly because set() has already marked the value as seen; settle() then
        // passes on whatever the observers write back, such as the app turning "1" into "0".
        report(new File(dir, "notification_led"));
        settle();
    }

    /**
     * Reports the app's own writes to watched files until nothing changes any more.
     */
    public void settle() {
        // Capped at 20 rounds so two writers that keep changing a file cannot loop forever; each
        // round compares every watched file with its last reported content.
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            // Iterates over a copy because an observer's onEvent may start or stop watching and so
            // change InotifyShadow.watching.
            for (FileObserver observer : new ArrayList<>(InotifyShadow.watching)) {
                File file = InotifyShadow.fileOf(observer);
                String now = get(file.getName());
                if (now != null && !now.equals(reported.get(file.getPath()))) {
                    report(file);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void report(File file) {
        // Updated before the observers run, so a write an observer makes during onEvent differs
        // from this entry and is picked up in the next settle() round.
        reported.put(file.getPath(), get(file.getName()));
        for (FileObserver observer : new ArrayList<>(InotifyShadow.watching)) {
            if (InotifyShadow.fileOf(observer).equals(file)) {
                // Every observer of this file gets CLOSE_WRITE, the event for a finished write.
                observer.onEvent(FileObserver.CLOSE_WRITE, null);
            }
        }
    }

    /**
     * The app keeps state in static fields, which outlive a test in Robolectric's class loader.
     */
    private static void resetAppState() {
        InotifyShadow.watching.clear();
        for (String field : new String[]{"refreshListeners", "fileObserver", "stateListeners"}) {
            // Field names and types must match the app's declarations exactly; ReflectionHelpers
            // resolves them by name at run time, so a rename breaks these tests and not the build.
            ReflectionHelpers.setStaticField(LedPowerControl.class, field, null);
        }
        ReflectionHelpers.setStaticField(LedPowerControl.class, "initialized", false);
        ReflectionHelpers.setStaticField(LedPowerControl.class, "ledActive", false);
        // 0L because the field is a long; a boxed Integer would not fit it.
        ReflectionHelpers.setStaticField(LedPowerControl.class, "stateFlags", 0L);
        for (String field : new String[]{"sensorManager", "proximitySensor", "ringerModeReceiver", "proximityReceiver"}) {
            ReflectionHelpers.setStaticField(LedService.class, field, null);
        }
        ReflectionHelpers.setStaticField(NotificationService.class, "activeMask", 0);
        ReflectionHelpers.setStaticField(SettingsAppWidgetProvider.class, "stateReceiver", null);
    }
}
