/*
 * Handles the broadcast for one scheduled on/off event. It rebuilds an OnOffTime from the
 * marshalled parcel bytes in the intent and acts only when that works and the scheduler setting is
 * on. It first asks OnOffTimeScheduler to remove expired entries. An "on" event then calls
 * disableFlag with LED power flag 4, but only when BLN is enabled, and an "off" event calls
 * enableFlag with that same flag. On API levels up to Froyo an "on" event also briefly wakes the
 * screen.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

/**
 * Receives scheduled on/off events
 */
public class OnOffEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OnOffTime time = null;

        // The extra holds raw Parcel bytes, not a Parcelable, so it is unmarshalled by hand. A
        // missing extra leaves time null, and the receiver then does nothing.
        byte[] raw = intent.getByteArrayExtra("intent.extra.OnOffTime_raw");

        if (raw != null) {
            Parcel p = Parcel.obtain();
            p.unmarshall(raw, 0, raw.length);
            // Unmarshalling leaves the read position at the end of the data. It has to be rewound
            // to 0 before the fields are read back in writeToParcel order.
            p.setDataPosition(0);
            time = OnOffTime.CREATOR.createFromParcel(p);
            p.recycle();
        }

        AppSettings settings = new AppSettings(context);

        boolean isBlnEnabled = settings.isEnabled();
        boolean isSchedulerEnabled = settings.isSchedulerEnabled();

        if ((time != null) && isSchedulerEnabled) {
            OnOffTimeScheduler.removeExpired(context);

            if (time.turnOn) {
                if (isBlnEnabled) {
                    // Flag 4 is the same value the off branch passes to enableFlag.
                    LedPowerControl.disableFlag(context, 4L);

                    // The screen flash runs only on API level 8 or lower. Newer devices get only
                    // the flag change.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        PowerManager.WakeLock wlDev = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "blnWorkWL");
                        wlDev.setReferenceCounted(false);

                        // The screen lock with ACQUIRE_CAUSES_WAKEUP lights the screen for about
                        // 500 ms. The partial lock keeps the CPU awake for another 500 ms after
                        // the screen lock is released.
                        PowerManager.WakeLock wl = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "blnFlashScreenWL");
                        wl.setReferenceCounted(false);
                        try {
                            wl.acquire();
                            wlDev.acquire();
                            SystemClock.sleep(500);
                            wl.release();
                            SystemClock.sleep(500);
                            wlDev.release();
                        } catch (Exception e) {
                        } finally {
                            // This runs whether or not the sleep sequence finished. With reference
                            // counting off, releasing a lock that was already released has no
                            // further effect.
                            try {
                                wl.release();
                                wlDev.release();
                            } catch (Exception e) {
                            }
                        }
                    }

                }
            } else {
                LedPowerControl.enableFlag(context, 4L);
            }
        }
    }

}
