/*
 * Defines the three widget states and the tap rule, and leaves reading, drawing and changing the
 * state to subclasses such as BlnWidgetState.
 */
package garrotor.bln.control.pro.widget;

import android.content.Context;

abstract class WidgetState {
	protected static final int OFF = 0;
	protected static final int ON = 1;
	protected static final int TMPOFF = 2;
	
	public final void toggle(final Context context) {
		final boolean enable;
		// OFF and TMPOFF both request enabling, so a tap from temporary off resumes; ON or an
		// unknown value requests disabling.
		switch (getState()) {
		case OFF:
			enable = true;
			break;
		case TMPOFF:
			enable = true;
			break;
		default:
			enable = false;
			break;
		}
		applyState(context, enable);
	}

	protected abstract void applyState(Context context, boolean enable);

	public abstract int getImageResource(boolean on);

	public abstract int getState();
}
