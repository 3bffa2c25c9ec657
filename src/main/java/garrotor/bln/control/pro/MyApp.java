/*
 * Stores the application context in a static field at process start, for callers that have no
 * context at hand, such as BlinkController.isModReady. It also re-runs the widget provider's
 * onEnabled when widgets already exist.
 */
package garrotor.bln.control.pro;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import garrotor.bln.control.pro.widget.SettingsAppWidgetProvider;

/**
 * Keeps the application context for code that has none at hand.
 */
public class MyApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code later in onCreate can already use getAppContext; before this line
        // runs, getAppContext returns null.
        appContext = getApplicationContext();
        // Widgets placed before this process started get their state receiver again.
        if (AppWidgetManager.getInstance(this).getAppWidgetIds(
                new ComponentName(this, SettingsAppWidgetProvider.class)).length > 0) {
            new SettingsAppWidgetProvider().onEnabled(this);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
