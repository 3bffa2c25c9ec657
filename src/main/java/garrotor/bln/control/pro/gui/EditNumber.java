package garrotor.bln.control.pro.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import garrotor.bln.control.pro.R;

/**
 * This EditText field holds a numeric value.
 * It can have a maximum number of digits as well as an allowed numeric range.
 * It can provide some visual feedback (a shake animation) if a value is outside the allowed bounds.
 */
public class EditNumber extends EditText {
	private static final String TAG = null;

	private long value;
	long minValue = 0;
	long maxValue = 0;
	/**
	 * Starts false. A range is only checked when min and max differ, so both left at zero means no
	 * bounds.
	 */
	boolean hasRange = false; // min == max means no range
	private EditNumberRangeWatcher watcher = new EditNumberRangeWatcher(this, this);
	private boolean animating = false;
	private long savedValue;

	public EditNumber(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.EditNumber);
		// setDigits derives a range first. The max and min attributes read next overwrite it, and
		// equal values switch the range off again.
		setDigits(array.getInteger(R.styleable.EditNumber_digits, 0));
		maxValue = array.getInteger(R.styleable.EditNumber_maxValue, 0);
		if (maxValue != 0) hasRange = true;
		minValue = array.getInteger(R.styleable.EditNumber_minValue, 0);
		if (minValue != 0) hasRange = true;
		if (minValue == maxValue) hasRange = false;
		value = array.getInteger(R.styleable.EditNumber_value, 0);
		array.recycle();
		addTextChangedListener(watcher);
		updateText();
	}

	public EditNumber(Context context) {
		super(context);
		addTextChangedListener(watcher);
	}

	/**
	 * The value is stored and shown before the bounds check, so after an exception the
	 * out-of-range value stays in place. Callers clamp it or restore it.
	 */
	private void setValueChecked(long value) throws ValueTooHighException, ValueTooLowException {
		this.value = value;
		updateText();
		if (!hasRange) return;
		if (value < minValue) throw new ValueTooLowException(this);
		if (value > maxValue) throw new ValueTooHighException(this);
	}

	private void updateText() {
		String text = String.valueOf(value);
		setText(text);
	}

	/**
	 * Recurses once with the bound that was violated. That call passes the check as long as
	 * minValue <= maxValue.
	 */
	public final void setValueClamped(long value) {
		try {
			setValueChecked(value);
		} catch (ValueTooLowException ex) {
			setValueClamped(minValue);
		} catch (ValueTooHighException ex) {
			setValueClamped(maxValue);
		}
	}

	/**
	 * Changes only the stored value. The shown text is not updated.
	 */
	public final void setValueRaw(long value) {
		this.value = value;
	}

	public final void adjustValue(long offset) throws ValueTooHighException, ValueTooLowException {
		long newValue = value + offset;
		setValueChecked(newValue);
	}

	public final long getValue() {
		return value;
	}

	public final long getMinValue() {
		return minValue;
	}

	public final long getMaxValue() {
		return maxValue;
	}

	/**
	 * Equal bounds are rejected and leave the current range and hasRange untouched.
	 */
	public final boolean setRange(int min, int max) {
		if (min == max) return false;
		minValue = min;
		maxValue = max;
		hasRange = true;
		return true;
	}

	/**
	 * Sets the maximum number of digits allowed for input. Also sets the value range accordingly.
	 *
	 * @param digits maximum number of digits.
	 */
	public final void setDigits(int digits) {
		if (digits > 0) {
			// setting the filter is a real hassle
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(digits);
			setFilters(filters);

			// Example with digits = 3: ceil is 1000, so max is 999. Min is -(100 - 1) = -99,
			// because the minus sign uses one of the three characters.
			long ceil = Double.valueOf(Math.pow(10, digits)).longValue();
			maxValue = ceil - 1l;

			if (digits > 1) {
				ceil = Double.valueOf(Math.pow(10, digits - 1)).longValue();
				// one digit is left for the minus sign
				minValue = -(ceil - 1l);
			} else {
				minValue = 0l;
			}
			// we have set range now
			hasRange = true;
		}
	}

	public final void showErrorShake(long valueToRestore) {
		// A second shake during a running one is ignored, and so is its restore value.
		if (animating) return;
		savedValue = valueToRestore;
		setTextColor(Color.RED);
		// do the shaking or smth.
		AnimationSet set = new AnimationSet(true);
		// Pivots at the centre, using the size the view has at the time of the call.
		Animation shakeAnim = new RotateAnimation(-5f, 5f, getWidth() / 2, getHeight() / 2);
		shakeAnim.setRepeatMode(Animation.REVERSE);
		shakeAnim.setDuration(125);
		// 800 / 125 = 6 repeats and 800 / 50 = 16 repeats. Both animations run for roughly 800 ms.
		shakeAnim.setRepeatCount((int) (800L / shakeAnim.getDuration()));
		Animation shakeSideways = new TranslateAnimation(5f, -5f, 0f, 0f);
		shakeSideways.setRepeatMode(Animation.REVERSE);
		shakeSideways.setDuration(50);
		shakeSideways.setRepeatCount((int) (800L / shakeSideways.getDuration()));
		set.addAnimation(shakeAnim);
		set.addAnimation(shakeSideways);
		startAnimation(set);
	}

	@Override
	protected void onAnimationStart() {
		animating = true;
		super.onAnimationStart();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		setTextColor(Color.BLACK);
		// Whatever was typed during the shake is replaced by the saved value, and the text colour
		// is reset.
		this.value = savedValue;
		updateText();
		animating = false;
	}

	public final void releaseWatcher() {
		// drop the reference to the watcher
		this.watcher = null;
	}
}
