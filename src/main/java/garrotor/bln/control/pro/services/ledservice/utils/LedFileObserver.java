/*
 * Watches one file for close-after-write events and forwards each one to a listener while holding
 * a wake lock. An event that follows a suppressNextEvent call is swallowed instead.
 * LedPowerControl uses this before it starts or stops blinking. Starting or stopping the watch
 * clears any pending suppression.
 */
package garrotor.bln.control.pro.services.ledservice.utils;

import android.content.Context;
import android.os.FileObserver;

import garrotor.bln.control.pro.services.device.WakeLock;

public final class LedFileObserver extends FileObserver
{
    private static final String TAG = null;
    private volatile boolean ignoreNextEvent = false;
    private Context appContext;
    private String watchedPath;
    private LedFileListener listener;
    private WakeLock wakeLock;

    public LedFileObserver(Context ctx, String path, LedFileListener listener)
    {
        super(path, FileObserver.CLOSE_WRITE);
        this.appContext = ctx.getApplicationContext();
        this.watchedPath = path;
        this.listener = listener;
        // Watching begins at construction, so a new observer needs no separate startWatching call.
        super.startWatching();
        wakeLock = new WakeLock("wlFileObserver");
    }

    public final void onEvent(int event, String path)
    {
        wakeLock.acquire(appContext);
        if(!this.ignoreNextEvent)
        {
            this.listener.onLedFileChanged(this);
        }
        else
        {
            // Each suppress call skips exactly one event.
            this.ignoreNextEvent = false;
        }
        wakeLock.release();
    }

    public final synchronized void suppressNextEvent()
    {
        this.ignoreNextEvent = true;
    }

    public final void startWatching()
    {
        this.ignoreNextEvent = false;
        super.startWatching();
    }

    public final void stopWatching()
    {
        super.stopWatching();
        this.ignoreNextEvent = false;
        this.wakeLock.release();
    }

}
