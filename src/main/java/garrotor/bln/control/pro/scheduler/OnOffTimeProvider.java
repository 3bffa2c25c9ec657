/*
 * Serves on/off times from the onOffTimes SQLite table through content URIs. The bare collection
 * path matches code 1, and a path ending in a numeric id matches code 2. Query and delete accept
 * either form, insert accepts only the collection, and update accepts only a single row. Each
 * write notifies the content resolver, and each query registers its cursor for those notices.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Encapsulates the contentprovider data
 */
public class OnOffTimeProvider extends ContentProvider {

    private SQLiteOpenHelper dbHelper;

    // Uri matcher to decode incoming URIs.
    private static final UriMatcher uriMatcher;

    static {
        // Create and initialize URI matcher.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 1 addresses the whole table and code 2 a single row whose id is path segment 1,
        // e.g. onOffTime/7 gives "7". The '#' wildcard matches only digits.
        uriMatcher.addURI("garrotor.bln.control.pro", "onOffTime", 1);
        uriMatcher.addURI("garrotor.bln.control.pro", "onOffTime/#", 2);

    }

    /**
     * Each call builds a fresh helper instead of returning dbHelper.
     */
    public static final OnOffTimeDbHelper getDatabaseHelper(Context context) {
        return new OnOffTimeDbHelper(context);
    }

    /**
     * Creates the database helper.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new OnOffTimeDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Cursor c = null;

        int match = uriMatcher.match(uri);

        switch (match) {
            case 1:
                qb.setTables("onOffTimes");
                break;

            case 2:
                qb.setTables("onOffTimes");
                // Get the number from URI and limit the query
                qb.appendWhere("_id=");
                // The '#' pattern guarantees this segment is digits, so appending it unquoted
                // gives a clause such as _id=7.
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Use the database and execute the query.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Group-by and having are null. The selection arguments go to SQLite as bound parameters.
        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Register for model
        // changes
        if (c != null) {
            // Ties the cursor to the requested URI, so notifyChange calls from the write methods
            // can reach an open cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        String contentTypeStr;

        switch (match) {

            case 1:
                // These MIME strings follow the Android convention: cursor.dir for the list URI,
                // cursor.item for the single-row URI.
                contentTypeStr = "vnd.android.cursor.dir/onOffTimes";
                break;

            case 2:
                contentTypeStr = "vnd.android.cursor.item/onOffTimes";
                break;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return contentTypeStr;
    }

    // INSERT
    @Override
    public Uri insert(Uri uri, ContentValues inValues) {
        // Only the collection URI accepts inserts. SQLite picks the new row id.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Cannot insert into URL: "
                    + uri);
        }

        ContentValues values;
        if (inValues != null) {
            // The defaults below are filled into a copy, so the caller's ContentValues stay
            // unchanged.
            values = new ContentValues(inValues);
        } else {
            values = new ContentValues();
        }

        // make sure all values are initialized

        if (values.containsKey("hour") == false) {
            values.put("hour", 0);
        }

        if (values.containsKey("minutes") == false) {
            values.put("minutes", 0);
        }

        if (values.containsKey("daysofweek") == false) {
            values.put("daysofweek", 0);
        }

        if (values.containsKey("blnenabled") == false) {
            // A row missing these keys gets blnenabled=1 and enabled=1 at 00:00 with no repeat
            // days (bitmask 0).
            values.put("blnenabled", 1);
        }

        if (values.containsKey("enabled") == false) {
            values.put("enabled", 1);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
        // below.
        long rowId = db.insert("onOffTimes", null, values);

        // If the insert succeeded, then the rowId is >=0
        if (rowId >= 0) {
            // Creates a URI with the new row ID appended to it.
            Uri replyUri = ContentUris.withAppendedId(OnOffTimeContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(replyUri, null);
            return replyUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null where clause deletes every row in the table.
                count = db.delete("onOffTimes", where, whereArgs);
                break;

            case 2:
                String numId = uri.getPathSegments().get(1);
                // Rejects a non-numeric id
                Long.parseLong(numId);
                // The caller's where clause is wrapped in parentheses and ANDed with the id, e.g.
                // "_id=7 AND (enabled=1)". An OR inside it therefore cannot reach rows other than
                // 7.
                count = db.delete("onOffTimes",
                        TextUtils.isEmpty(where) ? "_id=" + numId : "_id=" + numId + " AND (" + where + ")",
                        whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;

        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (match) {

            case 2:

                String numberRecordId = uri.getPathSegments().get(1);

                // Only the id narrows the update, and the where and whereArgs parameters play no
                // part. The segment is parsed to a long before the clause is built.
                count = db.update("onOffTimes", values,
                        "_id=" + Long.parseLong(numberRecordId),
                        null);

                getContext().getContentResolver().notifyChange(uri, null);
                return count;

            default:
                // The collection URI (code 1) cannot be updated in bulk, so it lands here.
                throw new UnsupportedOperationException(
                        "Cannot update URL: " + uri);
        }
    }

}
