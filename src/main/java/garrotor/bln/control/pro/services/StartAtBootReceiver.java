package garrotor.bln.control.pro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.scheduler.OnOffTimeScheduler;

public class StartAtBootReceiver extends BroadcastReceiver {

	private static final String TAG = StartAtBootReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		AppSettings settings = new AppSettings(context);
		int updateNotificationType = settings.getUpdateNotificationType();
		// With an update notification type above 1 and a last update check time already in the
		// past, the receiver does nothing at all.
		boolean expiredFreeVersionDetected = updateNotificationType > 1
				&& settings.getLastUpdateCheck() < System.currentTimeMillis();
		if (!expiredFreeVersionDetected) {

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				BootService.startBoot(context);
			}

			// A clock or zone change can move scheduled on/off times into the past, so expired
			// entries are removed; this also arms the next one again, which a boot has dropped.
			if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				OnOffTimeScheduler.removeExpired(context);
			}
			
		}
		
	}
	
}
