package garrotor.bln.control.pro;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has none at hand.
 */
public class MyApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
