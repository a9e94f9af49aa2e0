/*
 * Stores and reads text strings keyed by an integer in the "netjsondata" table of the database
 * that SQLiteHelper opens. The constructor opens one writable database that every later call
 * reuses, so close has to come last. insert and update both fill columns m and data through
 * buildValues, while exists and getData look a row up by the string form of the key.
 */
package cn.fenviren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.fenviren.util.LogUtils;

public class NetDataHelper {

    private SQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public NetDataHelper(Context context) {
        dbHelper = new SQLiteHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        database.close();
        dbHelper.close();
    }

    public long insert(int key, String data) {
    	ContentValues values = buildValues(key, data);
    	// The second argument names the column that is set to NULL if the values are empty, so a
    	// null data still inserts a row; the returned row id is -1 when the insert fails.
    	long id = database.insert("netjsondata", "data", values);
        LogUtils.info("NetDataHelper", "insert data" + id);
    	return id;
    }

    public int update(int key, String data) {
    	ContentValues values = buildValues(key, data);
    	// The int key is turned into a string for the "m=?" argument; a return of 0 means no row
    	// held that key.
    	int ret = database.update("netjsondata", values, "m=?", new String[] {"" + key});
        LogUtils.info("NetDataHelper", "update data" + ret);
    	return ret;
    }

    public boolean exists(String key) {
    	String selection = "m=?";
    	String[] selectionArgs = new String[] {key};
    	Cursor cursor = database.query("netjsondata", null, selection, selectionArgs, null, null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
    }

    public String getData(String key) {
    	String result = "";
    	String selection = "m=?";
    	String[] selectionArgs = new String[] {key};

        Cursor cursor = database.query("netjsondata", null, selection, selectionArgs, null, null, null);
		if(cursor.moveToFirst()) {
			// Column 2 is read by position from a query that selects all columns, so this depends
			// on the table's column order; with no matching row the result stays the empty string.
			result = cursor.getString(2);
		}
		cursor.close();
        return result;
    }

    private ContentValues buildValues(int key, String data) {
    	ContentValues values = new ContentValues();
    	values.put("m", key);
    	values.put("data", data);
    	return values;
    }

}
