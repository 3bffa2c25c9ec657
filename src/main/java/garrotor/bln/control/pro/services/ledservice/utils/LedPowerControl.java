/*
 * Keeps a process-wide bit mask of reasons the LED notification is disabled, loaded once from
 * AppSettings, and reacts to changes in the device's notification_led file. On a file change that
 * BlinkController can restore, it marks the LED active and runs the refresh listeners. It then
 * notifies state listeners with 1, or stops blinking if any flag is set. A non-restorable change
 * marks the LED inactive and notifies 0. setFlag stops blinking while the LED is active; clearFlag
 * restarts it only when the mask reaches zero. Both first tell the observer to skip its next
 * event. enableFlag and disableFlag also persist the mask, and every flag change sends a state
 * broadcast.
 */
package garrotor.bln.control.pro.services.ledservice.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.MyApp;
import garrotor.bln.control.pro.services.LedService;
import garrotor.bln.control.pro.services.device.WakeLock;

public class LedPowerControl implements LedFileListener
{
    static final String TAG = LedPowerControl.class.getSimpleName();
    /**
     * When false, hasActiveFlags, setFlag, clearFlag and isFlagSet call loadFlags first.
     */
    private static boolean initialized = false;
    
    /**
     * True after a restorable file change and false after a non-restorable one or reset; setFlag
     * and clearFlag touch blinking only while it is true.
     */
    private static boolean ledActive = false;

    private static ArrayList<LedRefreshListener> refreshListeners;
	private static LedFileObserver fileObserver;
	private static ArrayList<ScreenStateListener> stateListeners;
    
    // Bit mask of reasons for which the LED notification is disabled
    private static volatile long stateFlags = 0L;
    private static WakeLock wakeLock = new WakeLock("wlLedChangeReceiver");

    private static void loadFlags(Context ctx)
    {
        AppSettings appSettings = new AppSettings(ctx);
        long flags = appSettings.getBlnDisabledBy();
        // Persisted flags are ORed in rather than assigned, so bits set in memory before the first
        // load are kept.
        if(flags != 0L)
        {
            stateFlags |= flags;
        }
        initialized = true;
    }

	public static boolean hasActiveFlags()
	{		
		if(!initialized)
        {
            loadFlags(MyApp.getAppContext());
        }
		return stateFlags != 0L;
	}
	
	public static void setFlag(Context ctx, long flag)
	{
        if(!initialized)
        {
            loadFlags(ctx.getApplicationContext());
        }

		stateFlags |= flag;
		
		AppSettings appSettings = new AppSettings(ctx);
		if(appSettings.isEnabled() && ledActive)
		{
            // Needs fileObserver to have been created by registerStateListener; skipping its next
            // event keeps the blink change below from coming back through onLedFileChanged.
            fileObserver.suppressNextEvent();
            BlinkController.stopBlinking();
			notifyStateListeners(0);
		}
		
		sendStateBroadcast(ctx);
	}
	
	public static void clearFlag(Context ctx, long flag)
	{
        if(!initialized)
        {
            loadFlags(ctx.getApplicationContext());
        }

        // With no flag set, nothing happens, not even a broadcast. Example: mask 64|8 cleared of
        // 64 leaves 8, so blinking stays off but a broadcast is still sent.
        if(stateFlags != 0L)
        {
            stateFlags &= ~flag;

            if(stateFlags == 0L)
            {
                AppSettings appSettings = new AppSettings(ctx);
                if(appSettings.isEnabled() && ledActive)
                {
                    fileObserver.suppressNextEvent();
                    BlinkController.startBlinking();
                    notifyStateListeners(1);
                }
            }

            sendStateBroadcast(ctx);
        }
	}

	@Override
	public final synchronized void onLedFileChanged(LedFileObserver observer)
	{
        // Holds its own wake lock so the listener loops finish with the CPU awake.
        wakeLock.acquire(MyApp.getAppContext());
		
		// Events from any observer other than the current static one are ignored.
		if(observer == fileObserver)
		{
			if(BlinkController.canRestore())
			{
                ledActive = true;
				if(refreshListeners != null)
				{
					for(LedRefreshListener listener : refreshListeners)
					{
						listener.onLedRefresh();
					}
				}
				
				// A refresh listener may have just set a flag (BlnBatteryMinimumThreshold sets
				// 64), so the mask is read only after they all run.
				if(!hasActiveFlags())
				{
					notifyStateListeners(1);
				}
				else
				{
					BlinkController.stopBlinking();
				}
			}
            else
            {
                ledActive = false;
                notifyStateListeners(0);
            }
		}
		
		wakeLock.release();
	}
	
	public static boolean addRefreshListener(LedRefreshListener listener)
	{
		boolean result = false;
		
		if(listener != null)
		{
			if(refreshListeners == null)
			{
				refreshListeners = new ArrayList<LedRefreshListener>();
			}
			// Duplicates are rejected and make the method return false.
			if(!refreshListeners.contains(listener))
			{
				result = refreshListeners.add(listener);
			}
		}
		
		return result;
	}
	
	public static boolean removeRefreshListener(LedRefreshListener listener)
	{
		boolean result = false;
		
		if(listener != null && refreshListeners != null)
		{
			result = refreshListeners.remove(listener);
		}
		
		return result;
	}

    public static void reset()
    {
        ledActive = false;
        BlinkController.stopBlinking();
        notifyStateListeners(0);
    }
	
	/**
	 * The first registration creates the observer on the notification_led device file, with the
	 * shared LedControlHolder instance as its listener; later registrations restart its watch.
	 */
	public static void registerStateListener(ScreenStateListener listener, Context ctx)
	{
		if(listener != null)
		{
            if(stateListeners == null)
            {
                stateListeners = new ArrayList<ScreenStateListener>();
            }

            if(!stateListeners.contains(listener))
            {
                stateListeners.add(listener);
            }

            if(fileObserver == null)
            {
                fileObserver = new LedFileObserver(
                        ctx.getApplicationContext(),
                        BlinkController.deviceFile("notification_led").getPath(),
                        LedControlHolder.getInstance());
            }
            else
            {
                fileObserver.startWatching();
            }
		}
	}

	public static boolean unregisterStateListener(ScreenStateListener listener)
	{
		boolean result = false;
		
		if(listener != null && stateListeners != null)
		{
			result = stateListeners.remove(listener);
            // Watching stops when the last state listener leaves; fileObserver exists here because
            // any earlier registration created it.
            if(stateListeners.isEmpty())
            {
                fileObserver.stopWatching();
            }
		}
		
		return result;
	}
	
	private static void notifyStateListeners(int status)
	{
		if(stateListeners != null)
		{
			for(ScreenStateListener listener : stateListeners)
			{
				listener.onLedStateChanged(status);
			}
		}
	}
	
	private static void sendStateBroadcast(Context ctx)
	{
		Intent stateIntent = new Intent("garrotor.bln.control.pro.intent.BLN_STATE_CHANGED");
		ctx.sendBroadcast(stateIntent);
	}

    /**
     * Unlike setFlag, this persists the combined mask and suspends blinking whether or not the LED
     * is active.
     */
    public static void enableFlag(Context ctx, long newFlag)
    {
        AppSettings appSettings = new AppSettings(ctx);
        long flags = appSettings.getBlnDisabledBy();
        appSettings.setBlnDisabledBy(flags | newFlag);
        stateFlags |= newFlag;
        BlinkController.suspendBlinking();
        sendStateBroadcast(ctx);
        // Later lights are held off through the file observer that LedService registers.
        if (appSettings.isEnabled()) {
            LedService.startLedService(ctx);
        }
    }

    /**
     * Persists the mask without the bit and resumes blinking without checking the remaining bits,
     * then lets LedService.tryDisable decide whether the service is still needed.
     */
    public static void disableFlag(Context ctx, long newFlag)
    {
        AppSettings appSettings = new AppSettings(ctx);
        long flags = appSettings.getBlnDisabledBy();
        appSettings.setBlnDisabledBy(flags & ~newFlag);
        stateFlags &= ~newFlag;
        BlinkController.resumeBlinking();
        sendStateBroadcast(ctx);
        LedService.tryDisable(ctx);
    }

    public static void refreshLedState()
    {
        if(LedPowerControl.hasActiveFlags())
        {
            BlinkController.suspendBlinking();
        }
        else
        {
            BlinkController.resumeBlinking();
        }
    }

    /**
     * True only when the last file change was restorable and no disable flag is set.
     */
    public static boolean shouldRestore()
    {
        return ledActive && !hasActiveFlags();
    }
    
    public static boolean isFlagSet(long flag)
    {
        if(!initialized)
        {
            loadFlags(MyApp.getAppContext());
        }
        return (stateFlags & flag) != 0L;
    }
}
