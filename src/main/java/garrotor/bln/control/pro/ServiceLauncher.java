/*
 * Starts the app's two background services, and checks whether a service runs by matching its
 * class name against the system's list of running services.
 */
package garrotor.bln.control.pro;

import android.app.ActivityManager;
import android.content.Context;

import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.NotificationService;

public final class ServiceLauncher {

    /**
     * NotificationService always runs; LedService only where one of its features is in use.
     */
    public static void startServices(Context context) {
        NotificationService.startNotificationService(context);
        LedService.restartIfNeeded(context);
    }

    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; the loop stops at the first entry whose class
        // name matches and returns false when none does.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
