/*
 * Offers each toggle change to the preference's change listener and stores the state only if the
 * listener accepts it.
 */
package garrotor.bln.control.pro.gui;

import android.widget.CompoundButton;

final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TogglePreference preference;

	ToggleCheckListener(final TogglePreference togglePreference) {
		this.preference = togglePreference;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
		if (!preference.callChangeListener(isChecked)) {
			// Flipping the button back fires this listener again with the old state, which is then
			// offered to the change listener in turn.
			view.setChecked(!isChecked);
			return;
		}
		preference.setChecked(isChecked);
	}
}
