/*
 * A status row whose title shows BlinkController's kernel version in grey; the version is queried
 * again on each refresh of the bound row.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.util.AttributeSet;

import garrotor.bln.control.pro.BlinkController;
import garrotor.bln.control.pro.R;

public class KernelVersionStatus extends StatusPreference {

    public KernelVersionStatus(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public KernelVersionStatus(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public KernelVersionStatus(final Context context) {
        super(context);
    }

    @Override
    protected final void updateStatus() {
        // String.valueOf turns the version, whatever its type, into text before it goes into the
        // font tag.
        setTitleText(R.string.kernel_version_status_formated_title, formatColored(R.string.grey, String.valueOf(BlinkController.getKernelVersion())));
    }
}
