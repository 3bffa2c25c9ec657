/*
 * Posts and cancels a single test notification under a fixed id, showing a toast first. Tapping
 * the notification sends the STOP_TEST_NOTIFICATION action to NotificationService.
 */
package garrotor.bln.control.pro.services.notificationservice.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.services.NotificationService;

public final class NotificationHelper
{
    private static final String TAG = null;
	/**
	 * Shared by the show and cancel methods, so both act on the same notification.
	 */
	private static int notificationId = 16448241;

	public static void showTestNotification(Context ctx)
	{
		Toast.makeText(ctx, R.string.bln_test_notification_ticker_text, Toast.LENGTH_LONG).show();
		Notification notification = new Notification(R.drawable.icon, ctx.getText(R.string.bln_test_notification_ticker_text), System.currentTimeMillis());
		notification.setLatestEventInfo(ctx, ctx.getText(R.string.bln_test_notification_title), ctx.getText(R.string.bln_test_notification_text), createStopIntent(ctx));
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Auto-cancel removes the notification when it is tapped, which also fires the stop
		// intent.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// An earlier test notification is removed before the new one is posted under the same id.
		manager.cancel(notificationId);
		manager.notify(notificationId, notification);
	}

    public static PendingIntent createStopIntent(Context ctx)
    {
        Intent stopIntent = new Intent(ctx, NotificationService.class);
        stopIntent.setAction("garrotor.bln.control.pro.intent.STOP_TEST_NOTIFICATION");
        // Request code 0 and no flags mean repeated calls get back the same PendingIntent for this
        // service and action.
        return PendingIntent.getService(ctx, 0, stopIntent, 0);
    }

	public static void cancelTestNotification(Context ctx)
	{
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}
}
