/*
 * Edits a duration, stored as a long count of milliseconds, through a custom dialog with separate
 * hour, minute, second and millisecond number fields. The constructor reads the layout attributes:
 * notice, default, minimum and maximum times, a bitmask of which fields to show, and a check mode.
 * It then sets the summary from the stored value. onClick() builds and shows the dialog; OK sums
 * the visible fields, checks the optional bounds, writes the value and checkbox state to the
 * default shared preferences and releases the views, while Cancel only releases and dismisses.
 * Storage is done by hand, under getKey() for the value and getKey() plus a suffix for the
 * checkbox.
 */
package garrotor.bln.control.pro.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.gui.utils.DurationFields;

public class TimeoutDialogPreference
		extends Preference
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String tag = null;

	/**
	 * Appended to getKey() to form the separate boolean key that holds the checkbox state, in the
	 * same SharedPreferences as the value.
	 */
	private String checkedKeySuffix = "_checkbox_checked";
	private SharedPreferences prefs;

	private Dialog dialog;
	private CheckBox checkBox;
	private String notice = null;

	private boolean hasHours = false;
	private boolean hasMinutes = false;
	private boolean hasSeconds = false;
	private boolean hasMillis = false;
	/**
	 * Mode 0 shows no checkbox and always enables the inputs. Mode 1 shows an "enabled" checkbox,
	 * with the inputs on when it is ticked. Mode 2 shows an "unlimited" checkbox, with the inputs
	 * on when it is unticked.
	 */
	private int checkMode = 0;
	/**
	 * Each flag is set only when its attribute is present, so a missing bound is neither checked
	 * nor shown, while a bound of 0 is still a bound.
	 */
	private boolean hasMin = false;
	private boolean hasMax = false;
	private boolean hasDefault = false;
	/**
	 * Bounds and default are in milliseconds, the same unit as the stored long.
	 */
	private int minValue;
	private int maxValue;
	private int defaultValue;

	private TextView noticeText;
	private LinearLayout noticeView;
	private LinearLayout timeLimitsView;
	private LinearLayout infoHeader;
	private View divider0;
	private NumberSelect hoursSelect;
	private View divider1;
	private NumberSelect minutesSelect;
	private View divider2;
	private NumberSelect secondsSelect;
	private View divider3;
	private NumberSelect millisSelect;
	private Button okButton;
	private Button cancelButton;
	private TextView maxTimeText;
	private TextBlinkRunnable flashRunnable;
	/**
	 * Bound to the looper of the thread that builds the preference; it posts the label flash.
	 */
	Handler mHandler = new Handler();
	private TextView minTimeText;
	private TextView defaultTimeText;
	private LinearLayout checkboxView;

	public TimeoutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Turns off the framework's own persistence, since onClick(View) writes the value through
		// a SharedPreferences editor itself.
		setPersistent(false);

		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TimeoutDialogPreference);
		if (array.hasValue(R.styleable.TimeoutDialogPreference_notice)) {
			notice = array.getString(R.styleable.TimeoutDialogPreference_notice);
		}
		if (array.hasValue(R.styleable.TimeoutDialogPreference_defaultTime)) {
			defaultValue = array.getInt(R.styleable.TimeoutDialogPreference_defaultTime, 0);
			hasDefault = true;
		}
		if (array.hasValue(R.styleable.TimeoutDialogPreference_minTime)) {
			minValue = array.getInteger(R.styleable.TimeoutDialogPreference_minTime, 0);
			hasMin = true;
		}
		if (array.hasValue(R.styleable.TimeoutDialogPreference_maxTime)) {
			maxValue = array.getInteger(R.styleable.TimeoutDialogPreference_maxTime, 0);
			hasMax = true;
		}
		checkMode = array.getInteger(R.styleable.TimeoutDialogPreference_checkMode, 0);
		// Bit 1 is hours, 2 minutes, 4 seconds, 8 milliseconds; for example, 6 shows only minutes
		// and seconds.
		int fieldsBitmask = array.getInteger(R.styleable.TimeoutDialogPreference_fields, 0);
		if ((fieldsBitmask & 1) == 1) hasHours = true;
		if ((fieldsBitmask & 2) == 2) hasMinutes = true;
		if ((fieldsBitmask & 4) == 4) hasSeconds = true;
		if ((fieldsBitmask & 8) == 8) hasMillis = true;
		array.recycle();
		// Runs here so the preference list shows the stored time before the dialog is ever opened.
		updateSummary(getSavedChecked(), getSavedValue());
	}

	@Override
	protected void onClick() {

		long timeBefore = System.currentTimeMillis();

		dialog = new Dialog(getContext());
		dialog.setTitle(getTitle());
		dialog.setCanceledOnTouchOutside(false);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.timeoutdialogpreference, null);

		// With no stored value this is defaultValue, which is 0 when no defaultTime attribute was
		// given.
		long value = getSavedValue();
		long hours = DurationFields.hoursPart(value);
		long minutes = DurationFields.minutesPart(value);
		long seconds = DurationFields.secondsPart(value);
		// The millisecond field is the remainder below one second, e.g. 3723045 % 1000 = 45.
		long millis = value % 1000;

		okButton = (Button) layout.findViewById(R.id.button_ok);
		cancelButton = (Button) layout.findViewById(R.id.button_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		divider0 = layout.findViewById(R.id.divider_view_0);
		divider1 = layout.findViewById(R.id.divider_view_1);
		divider2 = layout.findViewById(R.id.divider_view_2);
		divider3 = layout.findViewById(R.id.divider_view_3);

		noticeView = (LinearLayout) layout.findViewById(R.id.timeout_notice_view);
		noticeText = (TextView) layout.findViewById(R.id.timeout_notice_text);

		if (notice != null) {
			noticeText.setText(notice);
			noticeView.setVisibility(View.VISIBLE);
		} else {
			noticeView.setVisibility(View.GONE);
		}

		hoursSelect = (NumberSelect) layout.findViewById(R.id.hours_view);
		// setValueClamped keeps each field inside the range its NumberSelect set up, so a part too
		// large for a field shows as that field's maximum.
		hoursSelect.setValueClamped(hours);
		minutesSelect = (NumberSelect) layout.findViewById(R.id.minutes_view);
		minutesSelect.setValueClamped(minutes);
		secondsSelect = (NumberSelect) layout.findViewById(R.id.seconds_view);
		secondsSelect.setValueClamped(seconds);
		millisSelect = (NumberSelect) layout.findViewById(R.id.milliseconds_view);
		millisSelect.setValueClamped(millis);

		// show only the configured elements
		if (hasHours) hoursSelect.setVisibility(View.VISIBLE);
		if (hasMinutes) minutesSelect.setVisibility(View.VISIBLE);
		// A divider appears before a field only when some earlier field is shown, so no divider
		// leads the row.
		if (hasHours && hasMinutes) divider1.setVisibility(View.VISIBLE);
		if (hasSeconds) secondsSelect.setVisibility(View.VISIBLE);
		if ((hasHours || hasMinutes) && hasSeconds) divider2.setVisibility(View.VISIBLE);
		if (hasMillis) millisSelect.setVisibility(View.VISIBLE);
		if ((hasHours || hasMinutes || hasSeconds) && hasMillis) divider3.setVisibility(View.VISIBLE);

		infoHeader = (LinearLayout) layout.findViewById(R.id.info_header_view);
		timeLimitsView = (LinearLayout) layout.findViewById(R.id.time_limits_view);
		defaultTimeText = (TextView) layout.findViewById(R.id.default_time_text);
		maxTimeText = (TextView) layout.findViewById(R.id.max_time_text);
		minTimeText = (TextView) layout.findViewById(R.id.min_time_text);
		// Each limit line uses formatTime(..., false), so a zero limit still prints one unit
		// instead of an empty string.
		if (hasMin || hasMax || hasDefault) {
			timeLimitsView.setVisibility(View.VISIBLE);
			if (hasMax) {
				maxTimeText.setText(getContext().getString(R.string.timeout_maxtime_label, formatTime(maxValue, false)));
				maxTimeText.setVisibility(View.VISIBLE);
			}
			if (hasMin) {
				minTimeText.setText(getContext().getString(R.string.timeout_mintime_label, formatTime(minValue, false)));
				minTimeText.setVisibility(View.VISIBLE);
			}
			if (hasDefault) {
				defaultTimeText.setText(getContext().getString(R.string.timeout_defaulttime_label, formatTime(defaultValue, false)));
				defaultTimeText.setVisibility(View.VISIBLE);
			}
		}
		checkboxView = (LinearLayout) layout.findViewById(R.id.checkbox_view);
		TextView checkLabel = (TextView) layout.findViewById(R.id.checkbox_label);
		if (checkMode == 1) {
			checkLabel.setText(R.string.timeout_enabled);
			checkboxView.setVisibility(View.VISIBLE);
		}
		if (checkMode == 2) {
			checkLabel.setText(R.string.timeout_unlimited);
			checkboxView.setVisibility(View.VISIBLE);
		}
		// The listener is attached before setChecked, so restoring a ticked box already runs
		// onCheckedChanged. The explicit calls below also cover an unticked box, where
		// setChecked(false) fires no change.
		checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(this);
		checkBox.setChecked(getSavedChecked());

		if (checkMode == 0) setInputsEnabled(true);
		if (checkMode == 1) setInputsEnabled(checkBox.isChecked());
		if (checkMode == 2) setInputsEnabled(!checkBox.isChecked());

		// The header shows above the checkbox or the limits block; divider0 separates the two only
		// when both are visible.
		if (checkboxView.getVisibility() == View.VISIBLE || timeLimitsView.getVisibility() == View.VISIBLE) {
			infoHeader.setVisibility(View.VISIBLE);
		}
		if (checkboxView.getVisibility() == View.VISIBLE && timeLimitsView.getVisibility() == View.VISIBLE) {
			divider0.setVisibility(View.VISIBLE);
		}

		dialog.setContentView(layout);
		dialog.show();

		long timeAfter = System.currentTimeMillis();
		Log.d(tag, "time for view binding: " + (timeAfter - timeBefore));
	}

	private long getSavedValue() {
		// Falls back to defaultValue, which is 0 when no defaultTime attribute was given.
		return prefs.getLong(getKey(), defaultValue);
	}

	private boolean getSavedChecked() {
		return prefs.getBoolean(getKey() + checkedKeySuffix, false);
	}

	private void updateSummary(boolean checked, long value) {
		// The cases don't overlap. Mode 0 always shows the time. Mode 1 shows the time when ticked
		// and "disabled" when unticked. Mode 2 shows the time when unticked and "unlimited" when
		// ticked.
		if (checkMode == 0 ||
				(checkMode == 1 && checked) ||
				(checkMode == 2 && !checked)) {
			setSummary(formatTime(value, true));
		}
		if (checkMode == 2 && checked) {
			setSummary(R.string.timeout_unlimited);
		}
		if (checkMode == 1 && !checked) {
			setSummary(R.string.timeout_disabled);
		}
	}

	/**
	 * Joins the configured units, each as a number, its abbreviation and a space, so a non-empty
	 * result ends in a space. With withZero false and a value of 0, only the smallest configured
	 * unit is forced to print. Otherwise every configured unit prints, zeros included. With no
	 * units configured the result is empty.
	 */
	private String formatTime(long value, boolean withZero) {
		boolean showMillis = false;
		boolean showSeconds = false;
		boolean showMinutes = false;
		boolean showHours = false;
		if (value == 0 && !withZero) {
			if (hasMillis) {
				showMillis = true;
			} else if (hasSeconds) {
				showSeconds = true;
			} else if (hasMinutes) {
				showMinutes = true;
			} else if (hasHours) {
				showHours = true;
			}
		} else {
			showMillis = true;
			showSeconds = true;
			showMinutes = true;
			showHours = true;
		}

		String timeString = "";
		if (hasHours) {
			long hours = DurationFields.hoursPart(value);
			if (showHours || (!showHours && hours > 0)) {
				timeString += hours + getContext().getString(R.string.hours_abbreviation) + " ";
			}
		}
		if (hasMinutes) {
			long minutes = DurationFields.minutesPart(value);
			if (showMinutes || (!showMinutes && minutes > 0)) {
				timeString += minutes + getContext().getString(R.string.minutes_abbreviation) + " ";
			}
		}
		if (hasSeconds) {
			long seconds = DurationFields.secondsPart(value);
			if (showSeconds || (!showSeconds && seconds > 0)) {
				timeString += seconds + getContext().getString(R.string.seconds_abbreviation) + " ";
			}
		}
		if (hasMillis) {
			// Remainder below one second; e.g. 5400250 gives 250.
			long millis = value % 1000;
			if (showMillis || (!showMillis && millis > 0)) {
				timeString += millis + getContext().getString(R.string.milliseconds_abbreviation) + " ";
			}
		}
		return timeString;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == checkBox) {
			if (checkMode == 1) setInputsEnabled(isChecked);
			if (checkMode == 2) setInputsEnabled(!isChecked);
			InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses hoursSelect's window token, so this must run before release() clears it.
			// The keyboard goes when the inputs are disabled: unticked in mode 1, ticked in mode 2.
			if ((checkMode == 2 ? isChecked : !isChecked) && manager.isActive()) {
				// if keyboard is displayed, hide it
				manager.hideSoftInputFromWindow(hoursSelect.getWindowToken(), 0);
			}
		}
	}

	/**
	 * All four selects are switched, hidden ones included.
	 */
	private void setInputsEnabled(boolean enabled) {
		hoursSelect.setInputsEnabled(enabled);
		minutesSelect.setInputsEnabled(enabled);
		secondsSelect.setInputsEnabled(enabled);
		millisSelect.setInputsEnabled(enabled);
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView == okButton) {
			// gather the elements and get the values
			long hours = 0;
			long minutes = 0;
			long seconds = 0;
			long millis = 0;
			// Only configured fields count, and hidden fields are ignored whatever they hold; e.g.
			// 1 h and 30 min give 3600000 + 1800000 = 5400000 ms.
			long value = 0;

			if (hasHours) {
				hours = hoursSelect.getValue();
				value += hours * 60 * 60 * 1000;
			}
			if (hasMinutes) {
				minutes = minutesSelect.getValue();
				value += minutes * 60 * 1000;
			}
			if (hasSeconds) {
				seconds = secondsSelect.getValue();
				value += seconds * 1000;
			}
			if (hasMillis) {
				millis = millisSelect.getValue();
				value += millis;
			}

			// A bound is tested only if its attribute was given.
			boolean lowerBoundOk = true;
			if (hasMin && value < minValue) lowerBoundOk = false;
			boolean upperBoundOk = true;
			if (hasMax && value > maxValue) upperBoundOk = false;

			if (lowerBoundOk && upperBoundOk) {
				// persist the value, changing the summary, and callback if we have one set.
				SharedPreferences.Editor editor = prefs.edit();
				// Mode 0 has no checkbox, so no checkbox state is written for it.
				if (checkMode == 1 || checkMode == 2) {
					editor.putBoolean(getKey() + checkedKeySuffix, checkBox.isChecked());
				}
				editor.putLong(getKey(), value);
				// commit() writes synchronously, so the stored value and checkbox state are saved
				// before the listener runs.
				editor.commit();
				Preference.OnPreferenceChangeListener changeListener = getOnPreferenceChangeListener();
				if (changeListener != null) {
					// The listener receives the checkbox state, not the duration, and its return
					// value is not used.
					changeListener.onPreferenceChange(this, checkBox.isChecked());
				}
				updateSummary(checkBox.isChecked(), value);
				// release() clears the dialog's view fields, so onCheckedChanged and
				// setDisplayValue can't run again until onClick() builds a new dialog.
				release();
				dialog.dismiss();
			} else {
				// The dialog stays open; the fields are moved to the nearer limit and that limit's
				// label flashes.
				if (value < minValue) {
					setDisplayValue(minValue);
					startFlash(minTimeText);
				} else {
					setDisplayValue(maxValue);
					startFlash(maxTimeText);
				}
			}
		} else if (clickedView == cancelButton) {
			release();
			dialog.dismiss();
		}
	}

	/**
	 * Drops the view references, and each NumberSelect also clears its handler and watcher.
	 * dialog, prefs and mHandler are kept, and onClick() reassigns every view field on the next
	 * open.
	 */
	private void release() {
		infoHeader = null;
		checkboxView = null;
		checkBox = null;
		divider0 = null;
		timeLimitsView = null;
		minTimeText = null;
		maxTimeText = null;
		defaultTimeText = null;
		hoursSelect.release();
		hoursSelect = null;
		divider1 = null;
		minutesSelect.release();
		minutesSelect = null;
		divider2 = null;
		secondsSelect.release();
		secondsSelect = null;
		divider3 = null;
		millisSelect.release();
		millisSelect = null;
		noticeView = null;
		noticeText = null;
		okButton = null;
		cancelButton = null;
	}

	private void startFlash(TextView textView) {
		// Passes the label's current text colour along with it.
		flashRunnable = new TextBlinkRunnable(this, textView, textView.getCurrentTextColor());
		mHandler.post(flashRunnable);
	}

	private void setDisplayValue(long validValue) {
		// show the given valid value in the fields that differ from it
		long millis = validValue % 1000;
		long seconds = DurationFields.secondsPart(validValue);
		long minutes = DurationFields.minutesPart(validValue);
		long hours = DurationFields.hoursPart(validValue);
		if (millisSelect.getValue() != millis) millisSelect.setValue(millis);
		if (secondsSelect.getValue() != seconds) secondsSelect.setValue(seconds);
		if (minutesSelect.getValue() != minutes) minutesSelect.setValue(minutes);
		if (hoursSelect.getValue() != hours) hoursSelect.setValue(hours);
	}
}
