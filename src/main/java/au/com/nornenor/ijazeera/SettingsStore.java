/*
 * Stores string settings as key-value rows in a Config table of an SQLite database, created on
 * first open.
 */
package au.com.nornenor.ijazeera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class SettingsStore extends SQLiteOpenHelper{
	private static final String logTag = null;

	public SettingsStore(Context context) {
		super(context, "androidsqlite.db", null, 1);
		Log.d(logTag, "Created");
	}
	
	public final String getConfig(String key){
		String selectQuery = "SELECT * FROM Config WHERE key=?";
		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT * returns key then value, so column 1 is the value. A key with no row yields "".
		Cursor c = db.rawQuery(selectQuery, new String[] { key });
		String value = "";
		if (c.moveToFirst()) {
			value = c.getString(1);

		}
		c.close();
		return value;
	}
	
	public final void setConfig(String key, String value){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// Because key is the primary key, CONFLICT_REPLACE replaces an existing row for that key
		// instead of adding a second one.
		db.insertWithOnConflict("Config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
	
	@Override
	public final void onCreate(SQLiteDatabase database) {

		String query = "CREATE TABLE Config ( key TEXT PRIMARY KEY, value TEXT)";
		database.execSQL(query);
		Log.d(logTag, "Config Table Created");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, discarding every stored
		// setting.
		String query = "DROP TABLE IF EXISTS Config";
		db.execSQL(query);
		this.onCreate(db);
	}
}
