/*
 * Drains the service start and stop requests the app makes, keeps one controller per running
 * service and fires the app's alarms. runServices() is the hub: it idles the main looper, creates
 * or reuses a service for each start, destroys services on stop or stopSelf, then publishes the
 * running set to the ActivityManager so the app's own queries match. service() and isRunning()
 * read the same map, and fire() ends in runServices() so services an alarm starts are delivered
 * too.
 */
package garrotor.bln.control.pro;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in a test: runs the services that the app starts and stops, and fires its
 * alarms.
 */
public final class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name in insertion order, which is also the order of the list published to the
     * ActivityManager.
     */
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * Shared by all services and only ever incremented, so each startCommand gets a new id.
     */
    private int startId;

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        // Null when the service is not running.
        return controller == null ? null : (T) controller.get();
    }

    public boolean isRunning(Class<? extends Service> serviceClass) {
        return running.containsKey(serviceClass.getName());
    }

    /**
     * Delivers the started and stopped services until the app asks for nothing more.
     */
    @SuppressWarnings("unchecked")
    public void runServices() {
        // Runs posted work first, since it may queue more starts or stops.
        shadowOf(Looper.getMainLooper()).idle();
        while (true) {
            // Starts are drained before stops: with a start and a stop of the same service queued,
            // the start creates it and the stop then destroys it.
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null) {
                String name = start.getComponent().getClassName();
                ServiceController<? extends Service> controller = running.get(name);
                // A running service is not created again; it just gets another onStartCommand, as
                // on a device.
                if (controller == null) {
                    try {
                        controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    running.put(name, controller);
                }
                controller.withIntent(start).startCommand(0, ++startId);
                // A service that called stopSelf during its command is destroyed and dropped at
                // once.
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    running.remove(name).destroy();
                }
                continue;
            }
            Intent stop = shadowOf(app).getNextStoppedService();
            if (stop == null) {
                break;
            }
            // A stop for a service that is not running is ignored.
            ServiceController<? extends Service> controller = running.remove(stop.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ServiceController<? extends Service> controller : running.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app, controller.get().getClass());
            infos.add(info);
        }
        // Lets the app's queries of running services see exactly the services in the map.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        // Runs what onStartCommand or onDestroy posted; starts queued by that work wait for the
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    public ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Skips alarms set without a PendingIntent and returns the first whose saved intent
            // has the action.
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Fires the alarm set for that action, as Android does when it is due.
     */
    public void fire(String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
        if (alarm == null) {
            // fail throws, so a missing alarm ends the test here instead of as a
            // NullPointerException below.
            fail("no alarm for " + action);
        }
        alarms().fireAlarm(alarm);
        // Delivers any service the alarm's intent started.
        runServices();
    }
}
