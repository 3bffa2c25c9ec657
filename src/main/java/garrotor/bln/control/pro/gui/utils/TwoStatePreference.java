/*
 * Base class for preferences that store one boolean and show a summary for each state. setChecked
 * is the single path for changes: it persists the value every time, but redraws only when the
 * value differs. syncSummaryView is protected so subclasses can apply the current state's summary
 * to their row views. Instance state carries the flag only for non-persistent preferences, since
 * persistent ones reload it from SharedPreferences through onSetInitialValue.
 */
package garrotor.bln.control.pro.gui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A preference that holds a persisted boolean and shows one summary for each state.
 */
public abstract class TwoStatePreference extends Preference {

    private boolean checked;
    private CharSequence summaryOn;
    private CharSequence summaryOff;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TwoStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        // Persists on every call, even without a change; Preference.persistBoolean writes only
        // when the preference is persistent and has a key.
        persistBoolean(checked);
        if (changed) {
            notifyChanged();
        }
    }

    /**
     * Public, so the button's listener can let the change listener veto a change.
     */
    @Override
    public boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    public void setSummaryOn(CharSequence summary) {
        summaryOn = summary;
        // notifyChanged makes the list rebind the row, so the new text appears.
        notifyChanged();
    }

    public void setSummaryOff(CharSequence summary) {
        summaryOff = summary;
        notifyChanged();
    }

    /**
     * Shows the summary of the current state, or the plain summary where that one is missing.
     */
    protected void syncSummaryView(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            // For example, when checked with no summaryOn, the plain summary shows; if that is
            // null too, the view is hidden.
            CharSequence summary = checked ? summaryOn : summaryOff;
            if (summary == null) {
                summary = getSummary();
            }
            summaryView.setText(summary);
            summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the default from the XML defaultValue attribute, false when it is absent.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current field, false on a new instance, is the fallback when nothing
        // is stored; otherwise the XML default is applied and, through setChecked, persisted.
        setChecked(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences reload from storage, so only non-persistent ones carry checked in
        // the saved state.
        if (isPersistent()) {
            return superState;
        }
        SavedState state = new SavedState(superState);
        state.checked = checked;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States not made by onSaveInstanceState, such as a persistent preference's plain state,
        // go to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setChecked(savedState.checked);
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        boolean checked;

        SavedState(Parcel source) {
            super(source);
            // Read in the order writeToParcel wrote it: the superclass fields first, then 1 or 0
            // for checked.
            checked = source.readInt() == 1;
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked ? 1 : 0);
        }
    }
}
