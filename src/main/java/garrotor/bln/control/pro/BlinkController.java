/*
 * Turns the BLN kernel files into static queries and commands. Every call resolves the folder
 * again from the system property, so it can be redirected at any time. Reads return trimmed ASCII
 * text, or null when the file can't be read, and the support checks treat null as unsupported.
 * Writes do nothing when they fail. shouldRestore combines the file state with LedPowerControl's
 * disable flags.
 */
package garrotor.bln.control.pro;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

/**
 * Drives the BLN kernel interface, a folder of one-value text files. The folder is the system
 * property garrotor.bln.control.pro.device, by default the phone's
 * /sys/class/misc/backlightnotification. Files: enabled (1 while BLN is switched on),
 * notification_led (1 while the notification light is on; the phone's lights library writes it),
 * blink_control (1 darkens the light during a blink, 0 lights it; only where the kernel can
 * blink), version (the kernel's BLN version) and liblights_version (the lights library's).
 * Files are only read and written, never created.
 */
public final class BlinkController {

    public static final String DEVICE_PROPERTY = "garrotor.bln.control.pro.device";

    public static File deviceFile(String name) {
        // Falls back to the phone's folder only when the property is unset.
        return new File(System.getProperty(DEVICE_PROPERTY, "/sys/class/misc/backlightnotification"), name);
    }

    private static String read(String name) {
        try {
            // Trimmed so that a trailing newline, as sysfs files usually carry, does not break the
            // comparisons with "1".
            return new String(Files.readAllBytes(deviceFile(name).toPath()), StandardCharsets.US_ASCII).trim();
        } catch (IOException e) {
            // A missing or unreadable file reads as null, which the is...Supported checks take as
            // no support.
            return null;
        }
    }

    private static void write(String name, String value) {
        try {
            // WRITE without CREATE fails on a missing file, so nothing is created;
            // TRUNCATE_EXISTING clears the old content first, so a shorter value leaves no old
            // characters behind.
            Files.write(deviceFile(name).toPath(), value.getBytes(StandardCharsets.US_ASCII),
                    StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
        }
    }

    public static String getKernelVersion() {
        return read("version");
    }

    public static boolean isKernelSupported() {
        return getKernelVersion() != null;
    }

    public static String getLiblightsVersion(Context context) {
        // The context parameter is not read; the version comes from the folder like the others.
        return read("liblights_version");
    }

    public static boolean isLiblightsSupported(Context context) {
        return getLiblightsVersion(context) != null;
    }

    /**
     * BLN is switched on in the kernel.
     */
    public static boolean isBlnActive() {
        // Anything but exactly "1", including a missing file, counts as off.
        return "1".equals(read("enabled"));
    }

    /**
     * Kernel and lights library both support BLN, and it is switched on.
     */
    public static boolean isModReady() {
        // The context from MyApp is handed on to getLiblightsVersion, which does not use it.
        return isKernelSupported() && isLiblightsSupported(MyApp.getAppContext()) && isBlnActive();
    }

    public static void disableBln() {
        write("enabled", "0");
    }

    /**
     * Switches BLN on again, so notifications light the LED.
     */
    public static void resumeBlinking() {
        write("enabled", "1");
    }

    /**
     * Puts out the light that is on; LedPowerControl holds later ones off while its flags are set.
     */
    public static void suspendBlinking() {
        stopBlinking();
    }

    public static boolean isBlinkSupported() {
        // Tests only whether the file exists, not whether it can be read or written.
        return deviceFile("blink_control").exists();
    }

    /**
     * The notification light is on, whatever phase a blink is in.
     */
    public static boolean isLedOn() {
        return "1".equals(read("notification_led"));
    }

    public static void ledOn() {
        // In blink_control, 0 lights the LED and 1 darkens it, so ledOn writes 0 and ledOff writes
        // 1.
        write("blink_control", "0");
    }

    public static void ledOff() {
        write("blink_control", "1");
    }

    /**
     * Lights the notification LED again; the blink cycle follows from its listeners.
     */
    public static void startBlinking() {
        write("notification_led", "1");
    }

    /**
     * Ends any dark blink phase and puts the notification light out.
     */
    public static void stopBlinking() {
        // Resets blink_control to 0, the lit value, before putting the light out, so no dark phase
        // is left set.
        write("blink_control", "0");
        write("notification_led", "0");
    }

    /**
     * BLN is on and the notification light is on, so blinking can be restored.
     */
    public static boolean canRestore() {
        return isBlnActive() && isLedOn();
    }

    public static boolean shouldRestore() {
        // Also requires that LedPowerControl holds no disable flags, so blinking is not restored
        // while any of them is set.
        return canRestore() && !LedPowerControl.hasActiveFlags();
    }
}
