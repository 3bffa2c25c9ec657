/*
 * A preference screen built from the bln_status_screen resource. On creation it looks up six
 * status rows by their keys, and it refreshes each of them whenever the activity resumes, so
 * coming back to the screen shows current values.
 */
package garrotor.bln.control.pro.gui.status;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import garrotor.bln.control.pro.R;

public class BlnStatusScreen extends PreferenceActivity {
	private SchedulerStatus schedulerStatus;
	private LedServiceStatus ledServiceStatus;
	private KernelVersionStatus kernelVersionStatus;
	private LiblightsVersionStatus liblightsVersionStatus;
	private PhoneModelStatus phoneModelStatus;
	private AndroidVersionStatus androidVersionStatus;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.bln_status_screen);

		// Each cast assumes the key maps to a preference of that class. A missing key gives null,
		// which fails at the first refresh in onResume.
		this.schedulerStatus = (SchedulerStatus) findPreference(getString(R.string.scheduler_status_key));
		this.ledServiceStatus = (LedServiceStatus) findPreference(getString(R.string.led_service_status_key));
		this.kernelVersionStatus = (KernelVersionStatus) findPreference(getString(R.string.kernel_version_status_key));
		this.liblightsVersionStatus = (LiblightsVersionStatus) findPreference(getString(R.string.liblights_version_status_key));
		this.phoneModelStatus = (PhoneModelStatus) findPreference(getString(R.string.phone_model_status_key));
		this.androidVersionStatus = (AndroidVersionStatus) findPreference(getString(R.string.android_version_status_key));
	}

	@Override
	protected void onResume() {
		// A row that is not yet bound ignores refresh and fills itself in when it is bound.
		this.schedulerStatus.refresh();
		this.ledServiceStatus.refresh();
		this.kernelVersionStatus.refresh();
		this.liblightsVersionStatus.refresh();
		this.phoneModelStatus.refresh();
		this.androidVersionStatus.refresh();
		super.onResume();
	}
}
