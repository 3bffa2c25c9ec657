/*
 * Watches the battery and, once the device is discharging or not charging below a percentage
 * threshold, sets bit 64 in LedPowerControl. Monitoring pairs a battery-changed receiver with a
 * one-shot hourly alarm broadcast that re-reads the sticky battery intent. Going low stops both
 * and listens for power-connected instead, which restarts monitoring. Each LED refresh
 * re-evaluates the level and clears bit 64 when the battery is not low. One receiver instance
 * holds all three registrations, so a single unregister call drops them together.
 */
package garrotor.bln.control.pro.services.ledservice.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import garrotor.bln.control.pro.MyApp;
import garrotor.bln.control.pro.services.device.AlarmScheduler;
import garrotor.bln.control.pro.services.device.BlinkCounter;

public class BlnBatteryMinimumThreshold extends BroadcastReceiver implements LedRefreshListener
{
    private static final String TAG = null;
	private float threshold;
	/**
	 * Each flag tracks one registerReceiver call for this instance, so repeated start or
	 * low-battery calls do not register the same action twice.
	 */
	private volatile boolean limitCheckRegistered = false;
	private volatile boolean batteryChangedRegistered = false;
	private volatile boolean powerConnectedRegistered = false;
	private PendingIntent alarmIntent; 

	public BlnBatteryMinimumThreshold(float threshold)
	{
		this.threshold = threshold;
		Intent alarmIntent = new Intent("garrotor.bln.control.pro.intent.BATTERY_LIMIT_CHECK");
		// FLAG_CANCEL_CURRENT cancels any earlier broadcast PendingIntent with request code 1, so
		// a new instance invalidates the one held by a previous instance.
		this.alarmIntent = PendingIntent.getBroadcast(MyApp.getAppContext(), 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Battery-changed intents carry the status and level extras directly, so no sticky read is
		// needed; a reading that is not low pushes the next hourly check back, because set with
		// the same PendingIntent replaces the pending alarm.
		if(intent.getAction().contentEquals(Intent.ACTION_BATTERY_CHANGED))
		{
			if(isBatteryLow(intent))
			{
				enterLowBatteryMode();
			}
			else
			{
				scheduleCheck();
			}
		}
		else if(intent.getAction().contentEquals("garrotor.bln.control.pro.intent.BATTERY_LIMIT_CHECK"))
		{
			if(isBatteryLowNow())
			{
				enterLowBatteryMode();
			}
			else
			{
				scheduleCheck();
			}
		}
		else if(intent.getAction().contentEquals(Intent.ACTION_POWER_CONNECTED))
		{
			// Drops the power-connected registration before startMonitoring registers the battery
			// and alarm actions again; stopMonitoring already cleared their flags when low-battery
			// mode began.
			if(powerConnectedRegistered)
			{
				MyApp.getAppContext().unregisterReceiver(this);
				powerConnectedRegistered = false;
			}
			startMonitoring();
		}
	}

	// Disables the LED notification via flag 64 and waits for the charger to be connected
	private void enterLowBatteryMode()
	{
		LedPowerControl.setFlag(MyApp.getAppContext(), 64L);
		// Stopping first cancels the alarm and unregisters this receiver, resetting all three
		// flags, so the power-connected registration below is made afresh.
		stopMonitoring();
		if(!powerConnectedRegistered)
		{
			powerConnectedRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			MyApp.getAppContext().registerReceiver(this, filter);	
		}
	}

	/**
	 * Called by LedPowerControl on each restorable LED file change; it applies the current sticky
	 * battery state instead of waiting for the next broadcast.
	 */
	@Override
	public final void onLedRefresh()
	{
		if(isBatteryLowNow())
		{
			enterLowBatteryMode();
			
		}
		else
		{
			LedPowerControl.clearFlag(MyApp.getAppContext(), 64L);
		}
	}
	
	private boolean isBatteryLow(Intent intent)
	{
		int batState = BlinkCounter.getBatteryStatus(intent);
		// Only discharging or not-charging states can count as low; charging, full or unknown
		// status returns false whatever the level. Example: threshold 15, discharging at 14
		// percent gives true.
		if(batState == BatteryManager.BATTERY_STATUS_NOT_CHARGING || batState == BatteryManager.BATTERY_STATUS_DISCHARGING)
		{
			float batLev = BlinkCounter.getBatteryPercent(intent);
			return batLev < this.threshold;
		}
		else
		{
			return false;
		}
	}
	
	private boolean isBatteryLowNow()
	{
		Intent batInt = BlinkCounter.getBatteryIntent(MyApp.getAppContext());
		return isBatteryLow(batInt);
	}
	
	// Rechecks the battery level one hour from now
	private void scheduleCheck()
	{
		long checkTime = System.currentTimeMillis() + 3600000L;
		AlarmScheduler.scheduleOnce(MyApp.getAppContext(), alarmIntent, checkTime);
	}
	
	/**
	 * Repeated calls register each action at most once but always move the alarm to an hour from
	 * now.
	 */
	public final void startMonitoring()
	{
		if(!batteryChangedRegistered)
		{
			batteryChangedRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			MyApp.getAppContext().registerReceiver(this, filter);			
		}
		if(!limitCheckRegistered)
		{
			limitCheckRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("garrotor.bln.control.pro.intent.BATTERY_LIMIT_CHECK");
			MyApp.getAppContext().registerReceiver(this, filter);	
		}
		scheduleCheck();
	}
	
	/**
	 * The alarm is cancelled before unregistering so the hourly check does not fire after
	 * monitoring ends.
	 */
	public final void stopMonitoring()
	{
		AlarmScheduler.cancelAlarm(MyApp.getAppContext(), alarmIntent);
		unregisterReceivers();
	}

    @Override
    protected void finalize() throws Throwable
    {
        unregisterReceivers();
        super.finalize();
    }
	
	/**
	 * One unregisterReceiver call removes every filter this instance registered; if it was not
	 * registered, the exception is swallowed and the flags keep their values.
	 */
	private void unregisterReceivers()
	{
		try
		{
			MyApp.getAppContext().unregisterReceiver(this);
			this.batteryChangedRegistered = false;
			this.limitCheckRegistered = false;
			this.powerConnectedRegistered = false;
		}
		catch(Exception e){}
	}
}
