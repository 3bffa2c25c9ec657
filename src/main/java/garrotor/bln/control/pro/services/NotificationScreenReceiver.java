/*
 * Relays screen on and off broadcasts to NotificationService by recording the state in its
 * screenOn field and asking it to update its LED notification, all under a wake lock.
 */
package garrotor.bln.control.pro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garrotor.bln.control.pro.services.device.WakeLock;

final class NotificationScreenReceiver extends BroadcastReceiver {
    private WakeLock receiverWakeLock;

    final NotificationService notificationService;

    NotificationScreenReceiver(NotificationService service) {
        notificationService = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // A new wake lock for each broadcast; the catch releases it as well, so an exception
            // does not leave it held.
            receiverWakeLock = new WakeLock("wlNotificationReceiver");
            receiverWakeLock.acquire(context);

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                    || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    notificationService.screenOn = false;
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                        || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    notificationService.screenOn = true;
                }
                // Screen off lets a pending light notification be posted; screen on cancels it.
                notificationService.updateNotification(context);
            }
            receiverWakeLock.release();
        } catch (Exception e) {
            receiverWakeLock.release();
        }
    }
}
