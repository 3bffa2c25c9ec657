/*
 * Writes a row checkbox's new checked state to the stored time; the scheduler then re-aims the
 * alarm and refreshes LED flag 4.
 */
package garrotor.bln.control.pro.scheduler;

import android.view.View;
import android.widget.CheckBox;

final class EnabledCheckListener implements View.OnClickListener {
	final OnOffTimesAdapter rowAdapter;
	private final OnOffTime time;

	EnabledCheckListener(OnOffTimesAdapter adapter, OnOffTime time)
	{
		this.rowAdapter = adapter;
		this.time = time;
	}

	public final void onClick(View view)
	{
		// The cast holds only while this listener is attached to a CheckBox, as the adapter does.
		boolean enabled = ((CheckBox) view).isChecked();
		OnOffTimeScheduler.setEnabled(rowAdapter.timesView, time.id, enabled);
	}
}
