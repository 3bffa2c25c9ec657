/*
 * Keeps the stored on/off times and a single alarm in step. deleteTime, updateTime and setEnabled
 * each write through the content provider, then scheduleNext picks the enabled time with the
 * soonest next occurrence and sets one RTC_WAKEUP broadcast for it, and refreshLedService sets or
 * clears LED flag 4 from the most recent past event. Enabled times found to be already past are
 * switched off while scanning. The class holds no state of its own, and most failures are
 * swallowed, so a failed lookup leaves the alarm cancelled or unchanged instead of throwing.
 */
package garrotor.bln.control.pro.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.format.DateFormat;

import java.util.Calendar;

import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

public final class OnOffTimeScheduler
{   
	private static final String TAG = null;

	/**
	 * Only the hour is supplied; every other column is left to whatever the provider or table
	 * fills in for a missing value.
	 */
	public static Uri insertDefault(ContentResolver resolver)
	{
		ContentValues values = new ContentValues();
		values.put("hour", 8);
		return resolver.insert(OnOffTimeContract.CONTENT_URI, values);
	}
	
	public static void deleteTime(Context context, int id)
	{
		context.getContentResolver().delete(ContentUris.withAppendedId(OnOffTimeContract.CONTENT_URI, id), "", null);
		// The deleted time may be the one the alarm pointed at, so the alarm is re-aimed from the
		// remaining rows.
		scheduleNext(context);
		refreshLedService(context);
	}

	public static Cursor queryAll(ContentResolver resolver)
	{
		// Rows come back ordered by hour, then minute, both ascending.
		return resolver.query(OnOffTimeContract.CONTENT_URI, OnOffTimeContract.COLUMNS, null, null, "hour, minutes ASC"); 
	}

	private static Cursor queryEnabled(ContentResolver resolver)
	{
		return resolver.query(OnOffTimeContract.CONTENT_URI, OnOffTimeContract.COLUMNS, "enabled=1", null, null);
	}

	/**
	 * Returns null when no row has this id or the query gives no cursor.
	 */
	public static OnOffTime getTime(ContentResolver resolver, int id)
	{
		Cursor cursor = resolver.query(ContentUris.withAppendedId(OnOffTimeContract.CONTENT_URI, id), OnOffTimeContract.COLUMNS, null, null, null);
		OnOffTime onOffTime = null;
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				onOffTime = new OnOffTime(cursor);
			cursor.close();
		}
		return onOffTime;
	}

	public static long updateTime(Context context, int id, boolean enabled, boolean blnEnabled, int hour, int minutes, DaysOfWeek daysOfWeek)
	{
		ContentValues values = new ContentValues(8);
		ContentResolver contentResolver = context.getContentResolver();
		
		values.put("enabled", enabled ? 1 : 0);
		values.put("blnenabled", blnEnabled ? 1 : 0);
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("daysofweek", daysOfWeek.toBitmask());
		contentResolver.update(ContentUris.withAppendedId(OnOffTimeContract.CONTENT_URI, id), values, null, null);
		
		// Computed from the arguments rather than re-read, so it matches what was written. For
		// example, hour 7 and minute 0 at 08:15 gives tomorrow at 07:00 before any day shift.
		long nextOccurrence = nextOccurrence(hour, minutes, daysOfWeek).getTimeInMillis();
		scheduleNext(context);
		
		refreshLedService(context);
		
		return nextOccurrence;

	}
	
	/**
	 * Any exception from the check or the flag calls is dropped, so a caller's save or delete
	 * never fails here.
	 */
	private static void refreshLedService(Context context) {
		try {
			// In case we change in on/off time the led service should be started or stopped
			if(isNextOn(context))
				LedPowerControl.enableFlag(context, 4L);
			else
				LedPowerControl.disableFlag(context, 4L);
		} catch (Exception e) {
			
		}
	}

	public static void setEnabled(Context context, int id, boolean enabled)
	{
		// If the id no longer exists, getTime gives null and the update throws; that exception is
		// swallowed, and the reschedule and LED refresh still run.
		try {
			setTimeEnabled(context, getTime(context.getContentResolver(), id), enabled);
		} catch (Exception e) {
			
		}

		scheduleNext(context);
		refreshLedService(context);
	}
	
	private static void setTimeEnabled(Context context, OnOffTime time, boolean enabled)
	{
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues(2);

		values.put("enabled", enabled ? 1 : 0);
		contentResolver.update(ContentUris.withAppendedId(OnOffTimeContract.CONTENT_URI, time.id), values, null, null);
	}
	
	/**
	 * Keeps the enabled row whose next occurrence is smallest, and the strict less-than keeps the
	 * first row on ties. Rows whose occurrence is before now are disabled in the table as a side
	 * effect. Any exception discards the result and returns null, which makes scheduleNext cancel
	 * the alarm.
	 */
	private static OnOffTime findNextTime(Context context)
	{
		OnOffTime retVal = null;
		long nextSoonest = Long.MAX_VALUE;
		long now = System.currentTimeMillis();
		
		try {
			Cursor cursor = queryEnabled(context.getContentResolver());
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						OnOffTime time = new OnOffTime(cursor);
						
						long next = nextOccurrence(time.hour, time.minute, time.daysOfWeek).getTimeInMillis();
						
						if (next < now)
						{
							setTimeEnabled(context, time, false);
						} else if (next < nextSoonest) {
							nextSoonest = next;
							retVal = time;
						}
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			retVal = null;
		}
		
		return retVal;
	}

	private static void scheduleNext(Context context)
	{
		try {
			
			OnOffTime time = findNextTime(context);
			if (time != null)
			{
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// This action must equal the one in cancelAlarm, since the cancel matches on
				// action and request code, not extras.
				Intent intent = new Intent("garrotor.bln.control.pro.ON_OFF_EVENT");
				Parcel parcel = Parcel.obtain();
				// The time travels as a raw byte array, not a Parcelable, so a receiver must
				// unmarshall it and read the fields back in the same order.
				time.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				intent.putExtra("intent.extra.OnOffTime_raw", parcel.marshall());
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast,
				// so at most one on/off alarm is pending.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, nextOccurrence(time.hour, time.minute, time.daysOfWeek).getTimeInMillis(), pendingIntent);
			}
			else
				cancelAlarm(context);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Makes the same disabling pass as findNextTime without picking a winner. A null cursor throws
	 * and is swallowed, and scheduleNext still runs.
	 */
	public static void removeExpired(Context context)
	{
		try
		{
			Cursor cursor = queryEnabled(context.getContentResolver());
			long now = System.currentTimeMillis();
			if (cursor.moveToFirst())
			{
				do
				{
					OnOffTime time = new OnOffTime(cursor);
					if (nextOccurrence(time.hour, time.minute, time.daysOfWeek).getTimeInMillis() < now)
						setTimeEnabled(context, time, false);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			
		}
		scheduleNext(context);
	}

	/**
	 * Builds an intent equal to the one scheduleNext uses, with the same action and request code
	 * 0, so AlarmManager.cancel finds the pending alarm.
	 */
	private static void cancelAlarm(Context context)
	{
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0, new Intent("garrotor.bln.control.pro.ON_OFF_EVENT"), PendingIntent.FLAG_CANCEL_CURRENT));
	}

	/**
	 * A time equal to the current minute counts as passed. At 22:00:30, 22:00 gives tomorrow and
	 * 22:01 gives today.
	 */
	private static Calendar nextOccurrence(int hour, int minutes, DaysOfWeek daysOfWeek)
	{
		Calendar retVal = Calendar.getInstance();
		retVal.setTimeInMillis(System.currentTimeMillis());
		int currentHour = retVal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = retVal.get(Calendar.MINUTE);
		if ((hour < currentHour) || ((hour == currentHour) && (minutes <= currentMinute)))
			retVal.add(Calendar.DAY_OF_YEAR, 1);
		retVal.set(Calendar.HOUR_OF_DAY, hour);
		retVal.set(Calendar.MINUTE, minutes);
		retVal.set(Calendar.SECOND, 0);
		retVal.set(Calendar.MILLISECOND, 0);
		
		// A positive count from findNextDay moves the date forward that many days and keeps the
		// hour and minute set above.
		int addDays = daysOfWeek.findNextDay(retVal);
		if (addDays > 0)
			retVal.add(Calendar.DAY_OF_WEEK, addDays);
		
		return retVal;
	}

	static String formatNextTime(Context context, int hour, int minutes, DaysOfWeek daysOfWeek)
	{
		return formatTime(context, nextOccurrence(hour, minutes, daysOfWeek));
	}

	/**
	 * A null calendar yields an empty string; the pattern follows the device's 24-hour setting.
	 */
	static String formatTime(Context context, Calendar calendar)
	{
		String pattern = DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa";
		return calendar == null ? "" : (String)DateFormat.format(pattern, calendar);
	}
	
	/**
	 * Among enabled times, finds the one whose latest occurrence at or before now is closest to
	 * now and returns the opposite of its turnOn flag. It returns false when no time qualifies or
	 * anything throws. For example, at 10:00, with one time last hit 3 hours ago and another 12
	 * hours ago, the 3-hour one decides.
	 */
	private static boolean isNextOn(Context context) {
		
		boolean retVal = false;
		OnOffTime time = null;
		long closestPast = Long.MAX_VALUE;
		long now = System.currentTimeMillis();
		
		try {
			Cursor cursor = queryEnabled(context.getContentResolver());
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					long last;
					OnOffTime best = null;
					do
					{
						time = new OnOffTime(cursor);
						
						int hour = time.hour;
						int minute = time.minute;
						DaysOfWeek daysOfWeek = time.daysOfWeek;
						
						// Most recent past occurrence of this time
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(System.currentTimeMillis());
						
						// With no day chosen the calendar stays on today, so a time later today
						// lies after now and cannot win.
						if (daysOfWeek.hasAnyDay()) {
							int nowHour = c.get(Calendar.HOUR_OF_DAY);
							int nowMinute = c.get(Calendar.MINUTE);

							int addDays = daysOfWeek.findPreviousDay(c);
							
							// The matching day is today but the time is not earlier than now, so
							// step back to the previous chosen day before today.
							if (addDays == 0) {
								if (hour > nowHour 
										|| (hour == nowHour && minute >= nowMinute)) {
									c.add(Calendar.DAY_OF_YEAR, -1);
									addDays = daysOfWeek.findPreviousDay(c);
								}
							}
		
							c.add(Calendar.DAY_OF_YEAR, addDays);
						}
						
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						
						last = c.getTimeInMillis();

						// A row that does not beat the closest so far resets time to best, so
						// after the loop time holds the winner, or null if no row qualified.
						if (last <= now && now - last < closestPast)
							closestPast = now - last;
						else 
							time = best;
						best = time;
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			}
			retVal = time != null ? !time.turnOn : false;
			
		} catch (Exception e) {}
		
		return retVal;
	}

	/**
	 * Stops the pending alarm and clears LED flag 4 without touching any stored row.
	 */
	public static void disableAlarms(Context context)
	{
		OnOffTimeScheduler.cancelAlarm(context);
		LedPowerControl.disableFlag(context, 4L);
	}

	public static void refreshAlarms(Context context)
	{
		// Expired rows are disabled and the alarm rescheduled before the LED flag is recomputed
		// from the rows still enabled.
		removeExpired(context);
		refreshLedService(context);
	}
}
