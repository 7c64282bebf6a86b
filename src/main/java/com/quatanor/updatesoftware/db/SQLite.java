/*
 * Keeps a single table of package names with an auto-assigned id per row. Rows are added one at a
 * time, read back as SQLiteData objects in insertion order, and removed either one by id or all at
 * once. Each call opens the database through SQLiteOpenHelper, so no connection is held by
 * callers.
 */
package com.quatanor.updatesoftware.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of packages that have an update: AdsActivity writes it, ListUpdateActivity and
 * AppUpdateActivity read it, and AppUpdateActivity deletes from it.
 */
public class SQLite extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "updates.db";
	private static final String TABLE = "updates";

	public SQLite(Context context) {
		// Version 1 is passed to the helper, so onCreate runs only when the database file does not
		// exist yet.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops a deleted row's id from being given out again. pk_name has no unique
		// constraint, so adding the same package twice stores two rows.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, pk_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Removes every row but leaves the AUTOINCREMENT counter as it is, so new rows get ids above
	 * the old ones.
	 */
	public void clearDatabase() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	public void addGroup(SQLiteData item) {
		ContentValues values = new ContentValues();
		values.put("pk_name", item.getPkName());
		getWritableDatabase().insert(TABLE, null, values);
	}

	public List<SQLiteData> getAllitems() {
		List<SQLiteData> items = new ArrayList<SQLiteData>();
		// Ordering by id returns the oldest insert first. The projection order is what makes
		// getInt(0) the id and getString(1) the package name.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "pk_name"}, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			items.add(new SQLiteData(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
		return items;
	}

	public void deleteitem(int id) {
		// An id that matches no row deletes nothing and raises no error.
		getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
	}
}
