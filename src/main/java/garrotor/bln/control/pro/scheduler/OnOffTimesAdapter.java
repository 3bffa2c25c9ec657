/*
 * Turns each cursor row into a list item showing the enable checkbox, an on/off state label, the
 * time in the device's 12- or 24-hour style, and a day summary. The enabled flag given at
 * construction greys out every row and checkbox together. Checkbox clicks go through
 * EnabledCheckListener to the scheduler, which updates the stored row and the alarm.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import garrotor.bln.control.pro.R;

final class OnOffTimesAdapter extends CursorAdapter
{
	final OnOffTimesView timesView;
	/**
	 * Fixed for the adapter's lifetime; false disables every bound row, its checkbox and its
	 * texts.
	 */
	private boolean enabled;

	public OnOffTimesAdapter(OnOffTimesView timesView, Context context, Cursor cursor, boolean enabled)
	{
		super(context, cursor);
		
		this.timesView = timesView;
		this.enabled = enabled;
	}

	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return this.timesView.inflater.inflate(R.layout.onofftime, parent, false);
	}

	public final void bindView(View view, Context context, Cursor cursor)
	{
		OnOffTime time = new OnOffTime(cursor);

		view.setEnabled(this.enabled);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.alarmButton);
		checkBox.setChecked(time.enabled);
		checkBox.setEnabled(this.enabled);
		// A new listener is set on each bind, because a recycled view would otherwise keep the
		// listener of the row it showed before.
		checkBox.setOnClickListener(new EnabledCheckListener(this, time));

		LinearLayout digitalClock = (LinearLayout)view.findViewById(R.id.digitalClock);
		
		int stateText = time.turnOn ? R.string.bln_state_on : R.string.bln_state_off;

		TextView textView = (TextView)view.findViewById(R.id.am);
		textView.setText(stateText);
		textView.setEnabled(enabled);
		
		// Get formatted time.
		String pattern = DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa";
		// Only hour and minute are replaced; the other fields keep today's date, which the pattern
		// never prints.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, time.hour);
		calendar.set(Calendar.MINUTE, time.minute);
		CharSequence timeText = DateFormat.format(pattern, calendar);

		TextView timeDisplay = (TextView)view.findViewById(R.id.timeDisplay);
		timeDisplay.setText(timeText);
		timeDisplay.setEnabled(enabled);

		TextView daysOfWeekView = (TextView)digitalClock.findViewById(R.id.daysOfWeek);
		String daysOfWeekStr = time.daysOfWeek.describe(timesView);
		// A null or empty day summary hides the line with GONE, so it takes no space in the row.
		if ((daysOfWeekStr != null) && (daysOfWeekStr.length() != 0))
		{
			daysOfWeekView.setText(daysOfWeekStr);
			daysOfWeekView.setVisibility(View.VISIBLE);
			daysOfWeekView.setEnabled(enabled);
		}
		else
		{
			daysOfWeekView.setVisibility(View.GONE);
		}
	}
}
