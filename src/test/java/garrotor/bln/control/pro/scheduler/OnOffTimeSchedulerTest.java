/*
 * Tests the on/off scheduler: the alarm it arms for the next time, and bit 4 of the
 * bln_disabled_by preference, which its events set for off and clear for on. Each test saves rows
 * 1 (off) and 2 (on) through OnOffTimeScheduler.updateTime, then runs the started services through
 * Host, so the flag and alarm reflect the latest edit. Events are fired through Host and are
 * conditioned on the bln_enabled and scheduler_enabled preferences set in setUp. One test moves
 * the default time zone to local noon and restores it afterwards; another checks
 * DaysOfWeek.findPreviousDay on its own.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import garrotor.bln.control.pro.Device;
import garrotor.bln.control.pro.Host;
import garrotor.bln.control.pro.services.LedService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnOffTimeSchedulerTest {

    private static final String EVENT = "garrotor.bln.control.pro.ON_OFF_EVENT";

    private Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        new Device();
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // Both switches start on; later steps turn each off in turn to show that it blocks events.
        prefs.edit().putBoolean("bln_enabled", true).putBoolean("scheduler_enabled", true).commit();
    }

    private boolean flag4() {
        // Bit 4 of bln_disabled_by is the scheduler's part of the BLN off flags.
        return (prefs.getLong("bln_disabled_by", 0) & 4) != 0;
    }

    /** The full hour that is that many hours from now. */
    private static Calendar hoursFromNow(int hours) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.HOUR_OF_DAY, hours);
        return time;
    }

    /** Saves the seeded rows (1 off, 2 on) every day at full hours around now, as the editor does. */
    private void schedule(int offInHours, int onInHours) {
        // The fourth argument is false for row 1 (off) and true for row 2 (on); mask 0x7F repeats
        // on every day.
        OnOffTimeScheduler.updateTime(host.app, 1, true, false, hoursFromNow(offInHours).get(Calendar.HOUR_OF_DAY), 0, new DaysOfWeek(0x7F));
        OnOffTimeScheduler.updateTime(host.app, 2, true, true, hoursFromNow(onInHours).get(Calendar.HOUR_OF_DAY), 0, new DaysOfWeek(0x7F));
        host.runServices();
    }

    private ShadowAlarmManager.ScheduledAlarm armed() {
        ShadowAlarmManager.ScheduledAlarm alarm = host.alarm(EVENT);
        // A cancelled PendingIntent is treated as no alarm, the same as none ever set.
        return alarm == null || shadowOf(alarm.operation).isCanceled() ? null : alarm;
    }

    @Test
    public void aClockChangeOrEditArmsTheNextTimeAndItsEventClearsFlag4ForOnAndSetsItForOff() {
        // A clock change alone arms the next time from the seeded rows.
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        host.runServices();
        assertNotNull(armed());

        // Off in one hour and on one hour ago: the last time passed is on, so the flag is clear
        // and the off is armed.
        schedule(1, -1);
        assertFalse(flag4());
        assertEquals(hoursFromNow(1).getTimeInMillis(), armed().triggerAtTime);
        // The off event sets the flag, and LedService is left running.
        host.fire(EVENT);
        assertTrue(flag4());
        assertTrue(host.isRunning(LedService.class));

        // Reversed: the last time passed is off, so saving sets the flag at once.
        schedule(-1, 1);
        assertTrue(flag4());
        assertEquals(hoursFromNow(1).getTimeInMillis(), armed().triggerAtTime);
        prefs.edit().putBoolean("bln_enabled", false).commit();
        // With BLN disabled the on event leaves the flag set; only the next event with BLN enabled
        // clears it.
        host.fire(EVENT);
        assertTrue(flag4());
        prefs.edit().putBoolean("bln_enabled", true).commit();
        host.fire(EVENT);
        assertFalse(flag4());
        assertFalse(host.isRunning(LedService.class));

        schedule(1, -1);
        prefs.edit().putBoolean("scheduler_enabled", false).commit();
        host.fire(EVENT);
        // With the scheduler disabled the off event does not set the flag.
        assertFalse(flag4());
    }

    @Test
    public void aTimeStillAheadTodayCountsFromItsPreviousChosenDayNotFromYesterday() {
        TimeZone zone = TimeZone.getDefault();
        // Local noon, so that the times an hour or two ahead are still today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset moves local time to about noon, for example UTC 15:00 with GMT-3 gives 12:00;
        // one and two hours ahead stay on the same day.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            // Maps Calendar.DAY_OF_WEEK to the DaysOfWeek bit: Monday (2) gives 0 and Sunday (1)
            // gives 6; (today + 5) % 7 is two days earlier.
            int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Off today and two days ago, on today only: the off of two days ago passed last.
            OnOffTimeScheduler.updateTime(host.app, 1, true, false, hoursFromNow(1).get(Calendar.HOUR_OF_DAY), 0,
                    new DaysOfWeek(1 << today | 1 << (today + 5) % 7));
            // Row 2's on falls only on today and is still ahead, so its last one was a week ago;
            // row 1's off two days ago is the latest, and the flag is set.
            OnOffTimeScheduler.updateTime(host.app, 2, true, true, hoursFromNow(2).get(Calendar.HOUR_OF_DAY), 0,
                    new DaysOfWeek(1 << today));
            assertTrue(flag4());
        } finally {
            // Restored in finally so later tests keep the real zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void findPreviousDayFindsSundayOneDayBeforeMonday() {
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Bit 6 is Sunday, one day before Monday; bit 1 is Tuesday, six days before; all days give
        // 0.
        assertEquals(-1, new DaysOfWeek(0x40).findPreviousDay(monday));
        assertEquals(-6, new DaysOfWeek(0x02).findPreviousDay(monday));
        assertEquals(0, new DaysOfWeek(0x7F).findPreviousDay(monday));
    }
}
