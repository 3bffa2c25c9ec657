package garrotor.bln.control.pro.scheduler;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import garrotor.bln.control.pro.R;

/**
 * Days of week code as a single int.
 * <p/>
 * 0x00: no day
 * 0x01: Monday
 * 0x02: Tuesday
 * 0x04: Wednesday
 * 0x08: Thursday
 * 0x10: Friday
 * 0x20: Saturday
 * 0x40: Sunday
 */
final class DaysOfWeek {

    /**
     * Maps bit index to Calendar day: bit 0 is Monday and bit 6 is Sunday.
     */
    private static int[] CALENDAR_DAYS = new int[]{
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY
    };

    // Bitmask of all repeating days
    private int days;

    DaysOfWeek(int days) {
        this.days = days;
    }

    public final String describe(Context context) {
        StringBuilder ds = new StringBuilder();

        // 0 means no repeat, so the entry fires only once.
        if (this.days == 0) {
            ds.append(context.getText(R.string.scheduler_only_once).toString());
        } else {

            // 0x7F has all seven day bits set.
            if (this.days == 0x7F) {
                ds.append(context.getText(R.string.every_day).toString());
            } else {
                // Count selected days
                int dayCount = 0;
                {
                    int days = this.days;
                    while (days > 0) {
                        if ((days & 1) == 1) dayCount++;
                        days >>= 1;
                    }
                }


                DateFormatSymbols dfs = new DateFormatSymbols();

                // Short names are used when more than one day is listed. For example, 0x05 gives
                // the short names for Monday and Wednesday, joined by day_concat.
                String[] dayList = (dayCount > 1) ?
                        dfs.getShortWeekdays() :
                        dfs.getWeekdays();


                // A separator is added after each name except the last selected day.
                for (int i = 0; i < 7; i++) {
                    if ((this.days & (1 << i)) != 0) {
                        ds.append(dayList[CALENDAR_DAYS[i]]);
                        dayCount -= 1;
                        if (dayCount > 0)
                            ds.append(context.getText(R.string.day_concat));
                    }
                }
            }
        }

        return ds.toString();
    }

    private boolean isSet(int day) {
        return ((this.days & (1 << day)) > 0);
    }

    /**
     * day is a bit index from 0 (Monday) to 6 (Sunday).
     */
    public final void set(int day, boolean set) {
        if (set) {
            days |= (1 << day);
        } else {
            days &= ~(1 << day);
        }
    }

    public final void copyFrom(DaysOfWeek other) {
        days = other.days;
    }

    public final int toBitmask() {
        return days;
    }

    /**
     * Array index i is day bit i, matching the Monday-first dialog entries.
     */
    public final boolean[] toBooleanArray() {
        boolean[] ret = new boolean[7];
        for (int i = 0; i < 7; i++) {
            ret[i] = isSet(i);
        }
        return ret;
    }

    public final boolean hasAnyDay() {
        return days != 0;
    }


    // Returns the next day of the week at or after today on which
    // this alarm should go off. Returns -1 if this alarm won't go off
    // on any day of the week.

    // Return: 0 if alarm should go off today; 1 if tomorrow, etc.
    public final int findNextDay(Calendar calendar) {
        // With at least one of the seven bits set, the loop finds a day within 0 to 6.
        if (days == 0)
            return -1;

        // Shifts Calendar's Sunday=1 numbering to Monday=0. For example, Wednesday (4) gives (4 +
        // 5) % 7 = 2, which is the Wednesday bit.
        int today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        int day = 0;
        for (; day < 7; day++) {
            int index = (today + day) % 7;
            if (isSet(index)) {
                break;
            }
        }

        return day;
    }

    /**
     * Returns 0 when no day is set.
     */
    public final int findPreviousDay(Calendar calendar) {
        if (days == 0)
            return 0;

        // Same Monday-first mapping as findNextDay.
        int today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        int day = 0;
        for (; day >= -7; day--) {
            int index = (today + day + 7) % 7;
            if (isSet(index)) {
                break;
            }
        }

        return day;
    }
}
