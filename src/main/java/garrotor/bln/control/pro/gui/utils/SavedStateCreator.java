/*
 * Lets Android's Parcelable machinery rebuild TwoStatePreference.SavedState objects:
 * createFromParcel hands the parcel to the SavedState parcel constructor, and newArray allocates a
 * null-filled array of the requested size.
 */
package garrotor.bln.control.pro.gui.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds TwoStatePreference.SavedState from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<TwoStatePreference.SavedState> {
    @Override
    public final TwoStatePreference.SavedState createFromParcel(Parcel parcel) {
        return new TwoStatePreference.SavedState(parcel);
    }

    @Override
    public final TwoStatePreference.SavedState[] newArray(int size) {
        return new TwoStatePreference.SavedState[size];
    }
}
