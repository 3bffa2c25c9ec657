/*
 * Steps an EditNumber by a fixed amount on each run and then posts itself again on the
 * NumberSelect's handler, so it keeps repeating until it is removed from that handler. A step that
 * falls outside the field's range clamps the field to its minimum or maximum instead.
 */
package garrotor.bln.control.pro.gui;

import android.os.SystemClock;

final class AutoRepeatRunnable implements Runnable {
	private int repeatCount;
	private int value;
	private EditNumber mEditNumber;

	final NumberSelect numberSelect;

	public AutoRepeatRunnable(final NumberSelect numberSelect, final EditNumber mEditNumber, final int value) {
		super();
		this.numberSelect = numberSelect;
		this.repeatCount = 1;
		this.mEditNumber = mEditNumber;
		this.value = value;
	}

	@Override
	public final void run() {
		// Only the 25th run multiplies the step, so a step of 1 becomes 10 and stays 10 for every
		// later run.
		if (repeatCount == 25) {
			value = value * 10;
		}
		try {
			mEditNumber.adjustValue(value);
		} catch (final ValueTooLowException e) {
			try {
				mEditNumber.setValueClamped(mEditNumber.getMinValue());
			} catch (Exception ex) {
			}
		} catch (final ValueTooHighException e2) {
			try {
				mEditNumber.setValueClamped(mEditNumber.getMaxValue());
			} catch (Exception ex) {
			}
		}

		if (repeatCount <= 1) {
			// Longer delay before the first repeat
			numberSelect.mHandler.postAtTime(this, SystemClock.uptimeMillis() + 250L);
		} else {
			numberSelect.mHandler.postAtTime(this, SystemClock.uptimeMillis() + 100L);
		}
		++repeatCount;
	}
}
