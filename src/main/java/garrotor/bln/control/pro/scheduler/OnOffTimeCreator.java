/*
 * Backs OnOffTime.CREATOR by building each instance through the OnOffTime Parcel constructor and
 * allocating typed arrays.
 */
package garrotor.bln.control.pro.scheduler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used for unparcelling
 */
final class OnOffTimeCreator implements Parcelable.Creator<OnOffTime> {
    @Override
    public final OnOffTime createFromParcel(Parcel p) {
        return new OnOffTime(p);
    }

    @Override
    public final OnOffTime[] newArray(int size) {
        return new OnOffTime[size];
    }
}
