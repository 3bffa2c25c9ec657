/*
 * Save button handler that applies the activity's restrictions, saves the alarm and closes the
 * screen, in that order.
 */
package garrotor.bln.control.pro.scheduler;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final SetOnOffTime activity;

	SaveClickListener(SetOnOffTime activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.applyRestrictions();
		activity.saveAlarm();
		this.activity.finish();
	}
}
