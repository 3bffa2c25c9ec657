/*
 * A status row whose title shows the device model string from Build.MODEL in grey; it only fills
 * its title on each refresh.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import garrotor.bln.control.pro.R;

public class PhoneModelStatus extends StatusPreference {

	public PhoneModelStatus(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhoneModelStatus(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneModelStatus(final Context context) {
		super(context);
	}

	@Override
	protected final void updateStatus() {
		setTitleText(R.string.phone_model_status_formated_title, formatColored(R.string.grey, Build.MODEL));
	}
}
