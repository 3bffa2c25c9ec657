/*
 * A status row whose title shows the liblights version that BlinkController reads for this
 * context, turned into text and coloured grey through the font wrapper of StatusPreference.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.util.AttributeSet;

import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.R;

public class LiblightsVersionStatus extends StatusPreference {

    public LiblightsVersionStatus(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiblightsVersionStatus(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LiblightsVersionStatus(final Context context) {
        super(context);
    }

    @Override
    protected final void updateStatus() {
        // The version is queried again on each refresh and is not kept here.
        setTitleText(R.string.liblights_version_status_formated_title,
                formatColored(R.string.grey, String.valueOf(BlinkController.getLiblightsVersion(getContext()))));
    }
}
