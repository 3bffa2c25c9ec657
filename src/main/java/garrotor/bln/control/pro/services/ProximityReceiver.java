/*
 * Handles the delayed PROXIMITY_CHECK broadcast that LedService schedules on a covered reading,
 * under the service's wake lock. It sets flag 16 if the latest reading is still 0 or less, and
 * clears it otherwise.
 */
package garrotor.bln.control.pro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

final class ProximityReceiver extends BroadcastReceiver {
    final LedService ledService;

    ProximityReceiver(LedService service) {
        ledService = service;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        ledService.proximityCheckWakeLock.acquire(context);
        if (ledService.proximityValue <= 0.0F)  {
            LedPowerControl.setFlag(context, 16L);
        } else {
            LedPowerControl.clearFlag(context, 16L);
        }
        ledService.proximityCheckWakeLock.release();
    }
}
