/*
 * Binds the generic widget toggle to BLN: the state is read from BlinkController and
 * LedPowerControl, and changes run asynchronously in ApplyStateTask.
 */
package garrotor.bln.control.pro.widget;

import android.content.Context;

import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

final class BlnWidgetState extends WidgetState {

	@Override
	public final int getImageResource(final boolean on) {
		return on ? R.drawable.ic_appwidget_settings_bln_status_on
				: R.drawable.ic_appwidget_settings_bln_status_off;
	}

	@Override
	public final int getState() {
		// Active BLN with any flag set counts as TMPOFF, for example after the widget set flag 8;
		// inactive BLN is OFF whatever the flags.
		return (BlinkController.isBlnActive()) ? (LedPowerControl.hasActiveFlags() ? TMPOFF
				: ON) : OFF;
	}

	@Override
	public final void applyState(final Context context, final boolean enable) {
		new ApplyStateTask(this, enable, context).execute();
	}
}
