/*
 * Cancels the dialog on click, which also runs any cancel listener set on that dialog.
 */
package garrotor.bln.control.pro.gui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final WebsiteDialogBuilder dialogBuilder;

	CancelDialogListener(final WebsiteDialogBuilder dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
