/*
 * Handles the edit screen's delete button by removing the time whose id the activity holds and
 * then closing the activity.
 */
package garrotor.bln.control.pro.scheduler;

import android.view.View;

import garrotor.bln.control.pro.MyApp;

final class DeleteClickListener implements View.OnClickListener {
	final SetOnOffTime activity;

	DeleteClickListener(SetOnOffTime activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		OnOffTimeScheduler.deleteTime(MyApp.getAppContext(), activity.onOffTimeId);
		activity.finish();
	}
}
