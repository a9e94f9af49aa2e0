package cn.fenviren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the table "netjsondata" keeps the last reply of a list under its key, in the
 * columns _id, m (the key) and data.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context) {
		// Version 1 with an empty onUpgrade, so raising the version leaves the existing table as
		// it is.
		super(context, "fenviren.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing makes m unique, so one key can be stored in several rows.
		db.execSQL("CREATE TABLE netjsondata (_id INTEGER PRIMARY KEY AUTOINCREMENT, m TEXT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
