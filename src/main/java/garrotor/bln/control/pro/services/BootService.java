/*
 * Applies the saved enabled setting when started. When enabled, it starts the app's services and
 * refreshes the LED state. Otherwise it turns the blink feature off. The service then stops
 * itself, and startBoot is the call that launches it.
 */
package garrotor.bln.control.pro.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

public class BootService extends Service {

	private static final String TAG = BootService.class.getSimpleName();
	private AppSettings settings;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
        settings = new AppSettings(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        if (settings.isEnabled()) {
			ServiceLauncher.startServices(this);
            LedPowerControl.refreshLedState();
        } else {
            BlinkController.disableBln();
        }
		// stopSelfResult stops the service only if startId is the most recent start, so a newer
		// start request is not cut short.
		stopSelfResult(startId);

		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
	}

	public static void startBoot(Context context) {
        context.startService(new Intent(context.getApplicationContext(), BootService.class));
	}
	
}
