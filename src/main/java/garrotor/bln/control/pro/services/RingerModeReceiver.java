/*
 * Responds to ringer-mode changes for LedService by setting or clearing flag 32 according to
 * whether the new mode matches the saved ringer setting. If the feature has been switched off, it
 * unregisters itself through the service instead.
 */
package garrotor.bln.control.pro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

final class RingerModeReceiver extends BroadcastReceiver {
    final LedService ledService;

    RingerModeReceiver(LedService service) {
        ledService = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ledService.ringerWakeLock.acquire(context);

        if (!ledService.settings.isRingerStatusActive()) {
            ledService.disableRingerMode();
        } else {
            // The default -1, used when the extra is missing, matches no ringer mode, so the flag
            // is cleared.
            int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
            if (ledService.isRingerAudible(ringerMode)) {
                LedPowerControl.setFlag(context, 32L);
            } else {
                LedPowerControl.clearFlag(context, 32L);
            }
        }
        ledService.ringerWakeLock.release();
    }
}
