/*
 * Reads the sticky battery-changed broadcast and derives the charge percentage and charging status
 * from its extras.
 */
package garrotor.bln.control.pro.services.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BlinkCounter
{
    private static IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    // The sticky battery broadcast is returned without registering a real receiver
    public static Intent getBatteryIntent(Context ctx)
    {
        return ctx.registerReceiver(null, batteryFilter);
    }

    public static float getBatteryLevel(Context ctx)
    {
        return getBatteryPercent(getBatteryIntent(ctx));
    }

    public static float getBatteryPercent(Intent batteryIntent)
    {
        // The level is multiplied by 100 before dividing by the scale, so level 45 of scale 200
        // gives 22.5; with both extras missing the result is -100 / -1 = 100.
        return (float)(batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    public static int getBatteryStatus(Intent batteryIntent)
    {
        // Returns -1 when the intent carries no status extra.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }
}
