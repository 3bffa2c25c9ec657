/*
 * A status row for the notification service. The title always reads enabled in grey, and the
 * summary is green while ServiceLauncher reports the service as running and red otherwise.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.util.AttributeSet;

import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.services.NotificationService;

public class NotificationSerivceStatus extends StatusPreference {

	public NotificationSerivceStatus(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotificationSerivceStatus(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public NotificationSerivceStatus(final Context context) {
		super(context);
	}

	@Override
	protected final void updateStatus() {
		// Unlike the LED row, no need check is made here, so a stopped service always shows red.
		setTitleText(R.string.notification_service_status_formated_title, formatColoredResource(R.string.grey, R.string.enabled));

		if (ServiceLauncher.isServiceRunning(getContext(), NotificationService.class)) {
			setSummaryHtml(formatColoredResource(R.string.green, R.string.service_running));
		} else {
			setSummaryHtml(formatColoredResource(R.string.red, R.string.service_not_running));
		}
	}
}
