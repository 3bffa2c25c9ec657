/*
 * A status row that compares whether the LED service is needed with whether it is running. The
 * title shows enabled or disabled in grey, based on LedService.isNeeded. The summary is green when
 * the running state matches that need and red when it does not.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.util.AttributeSet;

import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.ServiceLauncher;
import garrotor.bln.control.pro.services.LedService;

public class LedServiceStatus extends StatusPreference {

	public LedServiceStatus(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public LedServiceStatus(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public LedServiceStatus(final Context context) {
		super(context);
	}

	@Override
	protected final void updateStatus() {
		if (LedService.isNeeded(getContext())) {
			setTitleText(R.string.led_service_status_formated_title, formatColoredResource(R.string.grey, R.string.enabled));

			// When the service is needed, a stopped service is the red case.
			if (ServiceLauncher.isServiceRunning(getContext(), LedService.class)) {
				setSummaryHtml(formatColoredResource(R.string.green, R.string.service_running));
			} else {
				setSummaryHtml(formatColoredResource(R.string.red, R.string.service_not_running));
			}
		} else {
			setTitleText(R.string.led_service_status_formated_title, formatColoredResource(R.string.grey, R.string.disabled));

			// When the service is not needed, a service that is still running is flagged red; a
			// stopped service is the expected green state.
			if (ServiceLauncher.isServiceRunning(getContext(), LedService.class)) {
				setSummaryHtml(formatColoredResource(R.string.red, R.string.service_still_running));
			} else {
				setSummaryHtml(formatColoredResource(R.string.green, R.string.service_not_running));
			}
		}
	}
}
