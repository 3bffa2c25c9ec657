/*
 * Blinks a TextView between red and its normal colour on the preference's handler, posting itself
 * again every 250 ms.
 */
package garrotor.bln.control.pro.gui;

import android.graphics.Color;
import android.os.SystemClock;
import android.widget.TextView;

final class TextBlinkRunnable implements Runnable {
	private int blinkCount;
	private TextView textView;
	private int delayMillis;
	private int maxCount;
	private int highlightColor;
	private int normalColor;

	final TimeoutDialogPreference preference;

	public TextBlinkRunnable(final TimeoutDialogPreference timeoutDialogPreference, final TextView textView,
			final int normalColor) {
		super();
		this.preference = timeoutDialogPreference;
		this.blinkCount = 1;
		this.textView = textView;
		this.delayMillis = 250;
		this.maxCount = 10;
		this.highlightColor = Color.RED;
		this.normalColor = normalColor;
	}

	@Override
	public final void run() {
		if (blinkCount % 2 == 1) { // Odd
			setColor(highlightColor);
		} else {
			setColor(normalColor);
		}

		// Runs 1 to 10 post again, so there are eleven runs in all; the eleventh sets red and then
		// at once the normal colour, which leaves the text in its normal colour.
		if (blinkCount <= maxCount) {
			preference.mHandler.postAtTime(this, SystemClock.uptimeMillis() + delayMillis);
		} else {
			setColor(normalColor);
		}

		++blinkCount;
	}

	private void setColor(final int color) {
		textView.setTextColor(color);
	}
}
