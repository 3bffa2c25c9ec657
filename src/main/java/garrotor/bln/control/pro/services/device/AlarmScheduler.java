/*
 * Thin static wrappers over the system alarm service that schedule a one-shot or repeating
 * PendingIntent, or cancel one, using wall-clock times that wake the device.
 */
package garrotor.bln.control.pro.services.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public final class AlarmScheduler
{
    private static final String TAG = null;

    /**
     * Because of RTC_WAKEUP, triggerAtTime is in System.currentTimeMillis() terms; interval is
     * also in milliseconds.
     */
    public static void scheduleRepeating(Context ctx, PendingIntent operation, long interval, long triggerAtTime)
    {
        ((AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, operation);
    }

    public static void scheduleOnce(Context ctx, PendingIntent operation, long triggerAtTime)
    {
        ((AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
    }

    public static void cancelAlarm(Context ctx, PendingIntent operation)
    {
        ((AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
    }
}
