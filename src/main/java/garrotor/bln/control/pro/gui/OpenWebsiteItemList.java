/*
 * Builds a LinearLayout of text items at runtime, each showing a string resource with a delete or
 * sync icon at its start; items appear in the order they are added.
 */
package garrotor.bln.control.pro.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import garrotor.bln.control.pro.R;

public class OpenWebsiteItemList extends LinearLayout {

	public OpenWebsiteItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void addDeleteItem(int stringId) {
		addItem(stringId, R.drawable.ic_delete);
	}

	public final void addSyncItem(int stringId) {
		addItem(stringId, R.drawable.ic_popup_sync);
	}

	/**
	 * Each item wraps its width, fills the parent's height and centres its text vertically, so the
	 * label lines up with the icon; the drawable keeps its intrinsic size.
	 */
	private void addItem(int stringId, int resId) {
		TextView view = new TextView(getContext());
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setText(stringId);
		Drawable icon = getResources().getDrawable(resId);
		view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		addView(view);
	}
}
