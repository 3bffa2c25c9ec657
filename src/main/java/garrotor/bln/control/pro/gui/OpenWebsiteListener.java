/*
 * Opens a web address when a dialog button is clicked. The address goes through
 * UpdateChecker.buildRedirectUri, and a view activity is started for the resulting URI. Any
 * exception, such as no app being able to open it, is dropped, so the click then does nothing.
 */
package garrotor.bln.control.pro.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import garrotor.bln.control.pro.UpdateChecker;

final class OpenWebsiteListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final String website;
	final WebsiteDialogBuilder dialogBuilder;

	OpenWebsiteListener(final WebsiteDialogBuilder dialogBuilder, final String website, final Context context) {
		this.dialogBuilder = dialogBuilder;
		this.website = website;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		try {
			final Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(UpdateChecker.buildRedirectUri(website));
			this.context.startActivity(webIntent);
		} catch (Exception e) {
		}
	}
}
