/*
 * Builds a cancelable alert dialog with a title, an icon and a content view. Its positive button
 * opens the given URL, and its negative button cancels the dialog.
 */
package garrotor.bln.control.pro.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import garrotor.bln.control.pro.R;

public final class WebsiteDialogBuilder extends AlertDialog.Builder {

	public WebsiteDialogBuilder(final Context context, final int title, final int icon, final View view, final String url) {
		super(context);
		this.setTitle(title).setIcon(icon).setView(view).setCancelable(true).setPositiveButton(R.string.open_website, new OpenWebsiteListener(this, url, context))
				.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
	}
}
