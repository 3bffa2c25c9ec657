package garrotor.bln.control.pro.gui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Checks typed digits against the range of limits, where it has one. Out-of-range input shakes
 * with the nearest bound, and in-range input is stored raw.
 */
final class EditNumberRangeWatcher implements TextWatcher {

	final EditNumber limits;
	EditNumber editNumber;

	public EditNumberRangeWatcher(final EditNumber editNumber, final EditNumber editNumber2) {
		super();
		this.limits = editNumber;
		this.editNumber = editNumber2;
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		// Empty text is skipped and leaves the last stored value.
		if (s.length() > 0) {
			final long val;
			try {
				val = Long.parseLong(s.toString());
			} catch (NumberFormatException e) {
				// Past what a long holds: the field shakes back to its stored value.
				editNumber.showErrorShake(editNumber.getValue());
				return;
			}
			if (limits.hasRange && val > limits.maxValue) {
				editNumber.showErrorShake(editNumber.getMaxValue());
			} else if (limits.hasRange && val < limits.minValue) {
				editNumber.showErrorShake(editNumber.getMinValue());
			} else {
				editNumber.setValueRaw(val);
			}
		}
	}
}
