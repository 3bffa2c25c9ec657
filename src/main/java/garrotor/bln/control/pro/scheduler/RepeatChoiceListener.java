/*
 * Copies each tick or untick in the repeat-days dialog into the preference's pending day set at
 * the clicked position; nothing is saved here.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.DialogInterface;

final class RepeatChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final OnOffTimeRepeatPreference preference;

    RepeatChoiceListener(OnOffTimeRepeatPreference preference)
    {
        this.preference = preference;
    }

    public final void onClick(DialogInterface dialog, int which, boolean checked)
    {
        this.preference.pendingDays.set(which, checked);
    }
}
