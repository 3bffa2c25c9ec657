package garrotor.bln.control.pro.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import garrotor.bln.control.pro.R;

/**
 * This is part of the TimeoutDialogPreference, it contains a label, an EditNumber field
 * with associated +/- buttons.
 */
public class NumberSelect extends LinearLayout implements View.OnTouchListener {
	private TextView labelView;
	private EditNumber numberEdit;
	private Button plusButton;
	private Button minusButton;
	Handler mHandler = new Handler();
	private Runnable repeatRunner;

	/**
	 * Returns false, so the button still gets its normal touch handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent mEvent) {
		int action = mEvent.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Cancels any pending repeater before a new one is posted, so only one steps the field
			// at a time. ACTION_UP or ACTION_CANCEL stops it.
			mHandler.removeCallbacks(repeatRunner);
			if (v == plusButton) {
				repeatRunner = new AutoRepeatRunnable(this, numberEdit, 1);
			} else if (v == minusButton) {
				repeatRunner = new AutoRepeatRunnable(this, numberEdit, -1);
			}
			mHandler.post(repeatRunner);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHandler.removeCallbacks(repeatRunner);
		}
		return false;
	}

	public NumberSelect(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.NumberSelect);

		// set up the sub-components
		labelView = new TextView(context);
		labelView.setText(array.getString(R.styleable.NumberSelect_label));
		labelView.setSingleLine();
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelView.setLayoutParams(layout);
		labelView.setGravity(Gravity.CENTER_HORIZONTAL);
		labelView.setTypeface(Typeface.DEFAULT_BOLD);

		numberEdit = new EditNumber(context);
		layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numberEdit.setLayoutParams(layout);
		// as minimum settings, set input type number, 3 columns (numbers up to 999 shown
		// -> depends on font), single line, centered.
		numberEdit.setMinEms(3);
		numberEdit.setSingleLine();
		numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		numberEdit.setGravity(Gravity.CENTER_HORIZONTAL);
		// Order matters. setDigits sets a range first, and setRange replaces it only when min and
		// max differ.
		numberEdit.setDigits(array.getInteger(R.styleable.NumberSelect_digits, 0));
		int maxValue = array.getInteger(R.styleable.NumberSelect_maxValue, 0);
		int minValue = array.getInteger(R.styleable.NumberSelect_minValue, 0);
		numberEdit.setRange(minValue, maxValue);
		// The initial value defaults to the minimum attribute and is clamped into whatever range
		// is in force.
		numberEdit.setValueClamped(array.getInteger(R.styleable.NumberSelect_value, minValue));
		array.recycle();

		plusButton = new Button(context);
		plusButton.setText(R.string.numberselect_label_plus);
		layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		plusButton.setLayoutParams(layout);
		// make the plus/minus buttons have a common width
		plusButton.setMinEms(5);
		plusButton.setTypeface(Typeface.DEFAULT_BOLD);
		plusButton.setOnTouchListener(this);

		minusButton = new Button(context);
		minusButton.setText(R.string.numberselect_label_minus);
		layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		minusButton.setLayoutParams(layout);
		minusButton.setMinEms(5);
		minusButton.setTypeface(Typeface.DEFAULT_BOLD);
		minusButton.setOnTouchListener(this);

		// Child order gives the row layout: label, plus button, field, minus button.
		addView(labelView);
		addView(plusButton);
		addView(numberEdit);
		addView(minusButton);
	}

	public final void setInputsEnabled(boolean enabled) {
		numberEdit.setEnabled(enabled);
		numberEdit.setFocusable(enabled);
		numberEdit.setFocusableInTouchMode(enabled);
		plusButton.setEnabled(enabled);
		minusButton.setEnabled(enabled);
	}

	/**
	 * Does not set the value directly. It shakes the field, and the value is applied only when the
	 * animation ends.
	 */
	public final void setValue(long valueToRestore) {
		numberEdit.showErrorShake(valueToRestore);
	}

	public final void setValueClamped(long value) {
		numberEdit.setValueClamped(value);
	}

	public final long getValue() {
		return numberEdit.getValue();
	}

	/**
	 * A queued repeater is removed first. Afterwards the fields and handler are null, so this
	 * instance cannot be used again.
	 */
	public final void release() {
		mHandler.removeCallbacks(repeatRunner);
		labelView = null;
		plusButton = null;
		numberEdit.releaseWatcher();
		numberEdit = null;
		minusButton = null;
		repeatRunner = null;
		mHandler = null;
	}
}
