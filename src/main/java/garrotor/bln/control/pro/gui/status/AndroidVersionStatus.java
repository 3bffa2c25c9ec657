/*
 * A status row whose title shows the platform release string. The string is wrapped in a grey font
 * tag that fills the first placeholder of the title format, and the title is written whenever
 * StatusPreference refreshes the bound row.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import garrotor.bln.control.pro.R;

public class AndroidVersionStatus extends StatusPreference {

    public AndroidVersionStatus(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public AndroidVersionStatus(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AndroidVersionStatus(final Context context) {
        super(context);
    }

    @Override
    protected final void updateStatus() {
        setTitleText(R.string.android_version_status_formated_title, formatColored(R.string.grey, Build.VERSION.RELEASE));
    }
}
