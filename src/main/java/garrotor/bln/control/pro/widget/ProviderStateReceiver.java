/*
 * Redraws all widgets when the app broadcasts a BLN state change; SettingsAppWidgetProvider
 * registers it on the application context in onEnabled and removes it in onDisabled.
 */
package garrotor.bln.control.pro.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ProviderStateReceiver extends BroadcastReceiver {
	final SettingsAppWidgetProvider provider;

	ProviderStateReceiver(final SettingsAppWidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if ("garrotor.bln.control.pro.intent.BLN_STATE_CHANGED".equals(intent.getAction())) {
			SettingsAppWidgetProvider.updateWidgets(context);
		}
	}
}
