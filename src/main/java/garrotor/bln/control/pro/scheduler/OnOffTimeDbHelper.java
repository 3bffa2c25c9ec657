/*
 * Creates and versions the SQLite table of on/off times, seeds two default rows, and can run an
 * integrity check on the file.
 */
package garrotor.bln.control.pro.scheduler;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OnOffTimeDbHelper extends SQLiteOpenHelper
{
	public OnOffTimeDbHelper(Context context)
	{
		// Raising this version makes onUpgrade drop the table, so every saved time is lost and the
		// two defaults are seeded again.
		super(context, "onOffTimes.db", null, 5);
	}

	final public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE onOffTimes (_id INTEGER PRIMARY KEY," + "hour INTEGER, " + "minutes INTEGER, " + "daysofweek INTEGER, " + "blnenabled INTEGER, "  + "enabled INTEGER);");

		String insertMe = "INSERT INTO onOffTimes (hour, minutes, daysofweek, blnenabled, enabled) VALUES ";
		
		// Seed rows are 22:00 with blnenabled 0 and 7:00 with blnenabled 1, both enabled and with
		// the low seven day-mask bits set.
		db.execSQL(insertMe + "(22, 0, 127, 0, 1);");
		db.execSQL(insertMe + "(7, 0, 127, 1, 1);");
	}

	final public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS onOffTimes");
		onCreate(db);
	}
	
	public final boolean isDatabaseValid() {
	    boolean isOk = false;
	    try {
	    	SQLiteDatabase db = getWritableDatabase();
	        Cursor results = db.rawQuery("PRAGMA integrity_check;", null);
	        
	        results.moveToFirst();
	        
	        String integrity = results.getString(0);
	        
	        results.close();
	        db.close();
	        
	        // Only an SQLException is caught, which gives false; after a successful check the
	        // database is closed.
	        isOk = integrity.equalsIgnoreCase("ok");
	    } catch (SQLException ex) {
	       
	    }
	    return isOk;
	}
}
