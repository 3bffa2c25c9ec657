package garrotor.bln.control.pro.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import garrotor.bln.control.pro.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView valueText;
	private int currentValue;
	private int minValue;
	private final int maxValue;
	private final String unit;
	private final String notice;
	private int step;
	private int stepCount;

	/**
	 * Creates a preference which takes inputs between <code>minValue</code> and <code>maxValue</code>
	 * in steps of the configured size and appends <code>unit</code> to the displayed value.
	 *
	 * @param context the context
	 * @param attrs   the attributes bundle
	 */
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		minValue = a.getInt(R.styleable.SeekBarPreference_minimum, 0);
		maxValue = a.getInt(R.styleable.SeekBarPreference_maximum, 100);
		unit = a.getString(R.styleable.SeekBarPreference_unit);
		notice = a.getString(R.styleable.SeekBarPreference_notice);
		step = a.getInt(R.styleable.SeekBarPreference_step, 1);
		a.recycle();
		// correct for the fact that min value is not always 0
		stepCount = (maxValue - minValue) / step;
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.seekbar_preference, null);
		seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
		valueText = (TextView) layout.findViewById(R.id.seekbar_textview);
		TextView noticeMsg = (TextView) layout.findViewById(R.id.notice_msg);
		if (notice != null) {
			noticeMsg.setText(notice);
		} else {
			noticeMsg.setVisibility(View.GONE);
		}
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(stepCount);
		// Progress counts steps from the minimum, e.g. (50 - 0) / 5 = 10.
		seekBar.setProgress((currentValue - minValue) / step);
		updateValueDisplay(currentValue);
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			persistValue();
		}
	}

	private void persistValue() {
		// The change listener can veto the value, and then nothing is persisted.
		if (callChangeListener(currentValue)) {
			persistInt(currentValue);
			notifyChanged();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int value;
		if (restoreValue) {
			value = getPersistedInt(0);
		} else {
			// onGetDefaultValue returns a boxed int, so this cast holds for defaults read from
			// XML.
			value = (Integer) defaultValue;
		}
		// this is necessary because seekbar widget might not yet be created
		if (seekBar != null) {
			seekBar.setProgress((value - minValue) / step);
		}
		// in contrast, this must be done because showDialog is not always called
		updateValueDisplay(value);
		// Persists, via the change listener, every time the initial value is set, not just after
		// the dialog closes.
		persistValue();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves update the value. Shown and stored value is the minimum plus progress
		// times step.
		if (fromUser) updateValueDisplay(minValue + progress * step);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// we do not need this as of now
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// we do not need this as of now
	}

	private void updateValueDisplay(int value) {
		// do this here because onSetInitialValue() might be called before the text view is
		// initialized in onCreateDialogView()
		if (valueText != null) {
			// Zero or negative values are shown as the disabled text instead of a number.
			if (value > 0) {
				String val = String.valueOf(value);
				if (unit != null) {
					valueText.setText(val + " " + unit);
				} else {
					valueText.setText(val);
				}
			} else {
				valueText.setText(R.string.timeout_disabled);
			}
		}
		// Kept even when no text view exists yet, because persistValue reads it.
		currentValue = value;
	}
}
