/*
 * Wraps one non-reference-counted partial wake lock that keeps the CPU running. acquire creates
 * and takes the lock only when none exists. release drops it and clears the field, so the next
 * acquire builds a fresh one.
 */
package garrotor.bln.control.pro.services.device;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLock
{
    private static final String TAG = null;
    private PowerManager.WakeLock wakeLock;
    private String lockTag;

    public WakeLock(String lockTag)
    {
        this.lockTag = lockTag;
    }

    public final synchronized void acquire(Context ctx)
    {
        try
        {
            if(wakeLock == null)
            {
                PowerManager manager = (PowerManager) ctx
                        .getSystemService(Context.POWER_SERVICE);
                this.wakeLock = manager
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
                // Without reference counting, one release call frees the lock no matter how often
                // acquire ran.
                this.wakeLock.setReferenceCounted(false);
                this.wakeLock.acquire();
            }
        }
        catch(Exception e){}
    }

    public final synchronized void release()
    {
        try
        {
            if(wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
                wakeLock = null;
            }
        }
        catch(Exception e){}
    }

    /**
     * Releases the lock if the object is collected while still holding it.
     */
    protected final void finalize() throws Throwable
    {
        release();
        super.finalize();
    }

}
