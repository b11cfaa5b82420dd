/*
 * Keeps one static SQLite handle, set via setDatabase, that manager subclasses query through.
 */
package app.db.mgr;

import android.database.sqlite.SQLiteDatabase;

public class DbHolder {

	public static SQLiteDatabase database;

	public static void close() {
		database.close();
	}

	public static void setDatabase(SQLiteDatabase database) {
		DbHolder.database = database;
	}
}
