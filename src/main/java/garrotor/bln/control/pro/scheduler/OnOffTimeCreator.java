package garrotor.bln.control.pro.scheduler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used for unparcelling
 */
final class OnOffTimeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        // The raw Creator type returns Object, so callers cast the result to OnOffTime.
        return new OnOffTime(p);
    }

    @Override
    public final Object[] newArray(int size) {
        return new OnOffTime[size];
    }
}
