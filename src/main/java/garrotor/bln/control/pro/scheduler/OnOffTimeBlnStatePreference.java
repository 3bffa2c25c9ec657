package garrotor.bln.control.pro.scheduler;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Shows a preference to select the bln state to use (on or off)
 */
public class OnOffTimeBlnStatePreference extends ListPreference {

    private boolean blnOn = false;


    public OnOffTimeBlnStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The parent stores the picked value first. A value of "1" means on and anything else
        // means off. A cancelled dialog leaves blnOn unchanged.
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            if ("1".equals(this.getValue())) {
                blnOn = true;
            } else {
                blnOn = false;
            }
        }
    }


}
