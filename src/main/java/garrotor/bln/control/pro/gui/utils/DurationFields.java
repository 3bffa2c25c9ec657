/*
 * Splits a millisecond duration into clock fields, each wrapped to its own unit: 3,723,000 ms
 * gives 1 hour, 2 minutes and 3 seconds.
 */
package garrotor.bln.control.pro.gui.utils;

public final class DurationFields {

    public static long secondsPart(final long millis) {
        return millis % 60000 / 1000;
    }

    public static long minutesPart(final long millis) {
        return millis % 3600000 / 60000;
    }

    public static long hoursPart(final long millis) {
        return millis % 86400000 / 3600000;
    }
}
