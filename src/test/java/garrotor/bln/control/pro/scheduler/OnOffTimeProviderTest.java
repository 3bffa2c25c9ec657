/*
 * Exercises the on/off time content provider through the application's ContentResolver, against
 * the two rows the database starts with. The rows helper sorts by hour and flattens each row into
 * six integers, so whole tables compare as one string. The first test walks insert, update and
 * delete on the collection and single-row URIs. The second checks which URI and operation pairs
 * throw, and that the failed calls leave the data as it was.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garrotor.bln.control.pro.Device;

import static garrotor.bln.control.pro.scheduler.OnOffTimeContract.CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class OnOffTimeProviderTest {

    /**
     * Resolver of the Robolectric application, which routes CONTENT_URI to the provider.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        new Device();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The rows as "id hour minutes days blnenabled enabled", one a line. */
    private String rows(Uri uri, String selection) {
        String rows = "";
        // Sorting by hour fixes the order: the 7:00 row (id 2) comes before the 22:00 row (id 1).
        try (Cursor c = resolver.query(uri, OnOffTimeContract.COLUMNS, selection, null, "hour")) {
            while (c.moveToNext()) {
                // Reads the first six columns of COLUMNS as integers; a space follows each value
                // except the sixth, which ends the line.
                for (int column = 0; column < 6; column++) {
                    rows += c.getInt(column) + (column < 5 ? " " : "\n");
                }
            }
        }
        return rows;
    }

    private static ContentValues values(String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    @Test
    public void answersQueryInsertUpdateAndDelete() {
        // Seeded rows: id 2 at 07:00 with days 127 (all seven bits) and blnenabled 1, and id 1 at
        // 22:00 with blnenabled 0.
        assertEquals("2 7 0 127 1 1\n1 22 0 127 0 1\n", rows(CONTENT_URI, null));
        assertEquals("vnd.android.cursor.dir/onOffTimes", resolver.getType(CONTENT_URI));

        // Only the hour is given, so the other columns take their defaults: minutes 0, days 0,
        // blnenabled 1, enabled 1.
        Uri row = resolver.insert(CONTENT_URI, values("hour", 9));
        assertEquals(CONTENT_URI + "/3", row.toString());
        assertEquals("3 9 0 0 1 1\n", rows(row, null));
        assertEquals("vnd.android.cursor.item/onOffTimes", resolver.getType(row));

        // Updating the row URI changes exactly one row.
        assertEquals(1, resolver.update(row, values("enabled", 0), null, null));
        // The selection removes row 3, now disabled, from the result and leaves the seeded rows.
        assertEquals("2 7 0 127 1 1\n1 22 0 127 0 1\n", rows(CONTENT_URI, "enabled=1"));
        assertEquals("3 9 0 0 1 0\n", rows(row, null));

        // On a row URI the selection is added to the id match, so hour=10 matches nothing and
        // deletes 0.
        assertEquals(0, resolver.delete(row, "hour=10", null));
        assertEquals(1, resolver.delete(row, null, null));
        // Deleting the collection URI with no selection removes every remaining row.
        assertEquals(2, resolver.delete(CONTENT_URI, null, null));
        assertEquals("", rows(CONTENT_URI, null));
    }

    @Test
    public void refusesTheUrisItsCodeRefuses() {
        Uri other = Uri.parse("content://garrotor.bln.control.pro/other");
        Uri row = Uri.withAppendedPath(CONTENT_URI, "1");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
        // Insert is refused on a single-row URI and update on the collection URI, with different
        // exception types.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, values("hour", 9)));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(CONTENT_URI, values("enabled", 0), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
        // Row 1 is unchanged after every refused call.
        assertEquals("1 22 0 127 0 1\n", rows(row, null));
    }
}
