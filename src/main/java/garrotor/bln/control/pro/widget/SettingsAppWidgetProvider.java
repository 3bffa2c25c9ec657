/*
 * Draws the BLN status widget and turns taps on it into toggles. A tap comes back to this provider
 * as a broadcast, which forwards it to one shared BlnWidgetState and then redraws; every widget
 * instance gets the same RemoteViews built from the current state. A receiver registered when the
 * first widget is added also redraws on BLN state-change broadcasts, and removing the last widget
 * unregisters it and clears flag 8.
 */
package garrotor.bln.control.pro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RemoteViews;

import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.services.ledservice.utils.LedPowerControl;

public class SettingsAppWidgetProvider extends AppWidgetProvider {
	
	private static final String					TAG				= null;
	private static final WidgetState			widgetState		= new BlnWidgetState();
	/**
	 * Static so onDisabled can unregister the receiver created in onEnabled, since the system may
	 * use a new provider object for each broadcast.
	 */
	private static BroadcastReceiver			stateReceiver	= null;

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Update each requested appWidgetId
		final RemoteViews views = buildViews(context);
		// One RemoteViews serves every id because its content depends only on global state.
		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
	
	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, SettingsAppWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
		stateReceiver = new ProviderStateReceiver(this);
		// Registered on the application context so it outlives this broadcast call.
		context.getApplicationContext().registerReceiver(stateReceiver, new IntentFilter("garrotor.bln.control.pro.intent.BLN_STATE_CHANGED"));
	}

	@Override
	public void onDisabled(Context context) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, SettingsAppWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		
		try{
			// unregisterReceiver throws if the receiver is not registered, for example when
			// stateReceiver is null; the empty catch lets disabling continue.
			context.getApplicationContext().unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}catch(Exception ex){}
		
		// Clears the flag the widget sets when turning off, so removing the last widget does not
		// leave BLN in that temporary-off state.
		LedPowerControl.disableFlag(context, 8L);
	}
	
	private static RemoteViews buildViews(final Context context) {
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_bln_status);
		// when user clicks button, a broadcast back to this provider toggles BLN
		final Intent configIntent = new Intent();
		configIntent.setClass(context, SettingsAppWidgetProvider.class);
		configIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// The URI custom:0 carries the button id that onReceive parses and makes this intent
		// distinct under Intent.filterEquals.
		configIntent.setData(Uri.parse("custom:" + 0));
		final PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 0, configIntent, 0);
		views.setOnClickPendingIntent(R.id.btn_blnstate, configPendingIntent);
		
		// TMPOFF shows the off image with the temporary indicator; an unlisted value leaves the
		// images as the layout defines them.
		switch (widgetState.getState()) {
		case WidgetState.OFF:
			views.setImageViewResource(R.id.img_blnstate, widgetState.getImageResource(false));
			views.setImageViewResource(R.id.ind_blnstate, R.drawable.appwidget_settings_ind_off_single);
			break;
		case WidgetState.ON:
			views.setImageViewResource(R.id.img_blnstate, widgetState.getImageResource(true));
			views.setImageViewResource(R.id.ind_blnstate, R.drawable.appwidget_settings_ind_on_single);
			break;
		case WidgetState.TMPOFF:
			views.setImageViewResource(R.id.img_blnstate, widgetState.getImageResource(false));
			views.setImageViewResource(R.id.ind_blnstate, R.drawable.appwidget_settings_ind_temp_single);
			break;
		}
		
		return views;
	}
	
	public static void updateWidgets(Context context){
		final RemoteViews views = buildViews(context);
        // Updates every instance of this provider at once, so callers need no widget ids.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, SettingsAppWidgetProvider.class), views);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super handles the standard widget actions; the category check picks out only the tap
		// broadcasts built in buildViews.
		super.onReceive(context, intent);
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			final Uri data = intent.getData();
			// For custom:0 the scheme-specific part is "0"; a non-numeric part would throw
			// NumberFormatException.
			final int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
			if (buttonId == 0) {
				widgetState.toggle(context);
			}
			// This redraw may still show the old state because the toggle runs asynchronously;
			// ApplyStateTask redraws again when it finishes.
			updateWidgets(context);
		}
	}
}
