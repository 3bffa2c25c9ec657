/*
 * Dialog button handler that deletes one stored on/off time by the id it was built with, using the
 * list screen as the context.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final OnOffTimesView timesView;
	private final int timeId;

	DeleteConfirmListener(OnOffTimesView view, int id)
	{
		timesView = view;
		timeId = id;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		OnOffTimeScheduler.deleteTime(timesView, timeId);
	}
}
