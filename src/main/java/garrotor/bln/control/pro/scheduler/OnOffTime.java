/*
 * Holds one scheduled on/off time and converts it from a database cursor row and to and from a
 * Parcel, with CREATOR rebuilding it on the receiving side.
 */
package garrotor.bln.control.pro.scheduler;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Encapsulates on/off time data.
 */
public final class OnOffTime implements Parcelable {
    public int id;
    public boolean enabled;
    public int hour;
    public int minute;
    public boolean turnOn;
    public DaysOfWeek daysOfWeek;

    // Creator
    public static final Creator<OnOffTime> CREATOR = new OnOffTimeCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    // Parcelable Apis
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor: id, enabled, turnOn, hour, minute,
        // then the days bitmask. Booleans travel as 1 or 0.
        dest.writeInt(id);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(turnOn ? 1 : 0);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(daysOfWeek.toBitmask());
    }

    /**
     * Column indices follow OnOffTimeContract.COLUMNS, so the cursor must use that projection.
     * Index 4 (blnenabled) becomes turnOn and index 5 becomes enabled.
     */
    public OnOffTime(Cursor c) {
        id = c.getInt(0);
        enabled = c.getInt(5) == 1;
        turnOn = c.getInt(4) == 1;
        hour = c.getInt(1);
        minute = c.getInt(2);
        daysOfWeek = new DaysOfWeek(c.getInt(3));
    }

    public OnOffTime(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        turnOn = p.readInt() == 1;
        hour = p.readInt();
        minute = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
    }


}
