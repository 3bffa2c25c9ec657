/*
 * Wraps a reload of the list screen's times as a Runnable, so the reload can be handed to anything
 * that takes one.
 */
package garrotor.bln.control.pro.scheduler;

final class RefreshRunnable
  implements Runnable
{
  final OnOffTimesView timesView;

  RefreshRunnable(OnOffTimesView view)
  {
  	timesView = view;
  }

  public final void run()
  {
  	timesView.refreshList();
  }
}
