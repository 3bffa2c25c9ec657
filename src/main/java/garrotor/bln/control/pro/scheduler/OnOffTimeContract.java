package garrotor.bln.control.pro.scheduler;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A place to put some definitions to identify the columns in
 * the database
 */
public final class OnOffTimeContract implements BaseColumns{

    /**
     * This authority and path match the provider's URI matcher.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://garrotor.bln.control.pro/onOffTime");

    /**
     * The array order fixes the column indexes read by OnOffTime(Cursor).
     */
    static final String[] COLUMNS = {
            _ID,  // 0
            "hour", // 1
            "minutes", // 2
            "daysofweek", // 3
            "blnenabled", // 4
            "enabled" // 5
    };
}
