/*
 * Carries out a widget tap off the main thread and then redraws all widgets. Turning on starts the
 * services and clears flag value 8 when the app settings report enabled, and otherwise opens the
 * BlnSettings screen. Turning off sets flag value 8, which BlnWidgetState then reports as
 * temporarily off while BLN is active.
 */
package garrotor.bln.control.pro.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import garrotor.bln.control.pro.AppSettings;
import garrotor.bln.control.pro.BlnSettings;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

final class ApplyStateTask extends AsyncTask<Object, Object, Object> {
	final BlnWidgetState owner;

	ApplyStateTask(final BlnWidgetState owner,
			final boolean enable, final Context context) {
		this.owner = owner;
		this.enable = enable;
		this.context = context;
	}

	private final boolean enable;

	private final Context context;

	@Override
	protected final Object doInBackground(final Object... params) {
		return applyState();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// Runs on the main thread after applyState returns, so the redraw reads the updated flags.
		SettingsAppWidgetProvider.updateWidgets(context);
	}

	private Boolean applyState() {
		if (enable) {
			AppSettings settings = new AppSettings(context);
			if (settings.isEnabled()) {
				ServiceLauncher.startServices(context);
				LedPowerControl
						.disableFlag(context, 8L);
			} else {
				try {
					Intent intent = new Intent(context, BlnSettings.class);
					// NEW_TASK lets a non-activity context start the screen; CLEAR_TOP brings an
					// already open settings screen to the top.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} catch (Exception ex) {}
			}
		} else {
			LedPowerControl.enableFlag(context, 8L);
		}
		return true;
	}
}
