/*
 * Keeps video tutorials in records.db at schema version 1, where onCreate builds the records table
 * with a favourite flag defaulting to 0 beside an integer fav_date. query runs raw SQL without
 * bind arguments on the readable database and returns a cursor for the caller to close. update
 * changes the rows matching the where clause and returns how many changed.
 */
package com.branemex.nailarttutoril2016;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of video tutorials: one records table.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context) {
		super(context, "records.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table records (_id integer primary key autoincrement, serverId integer,"
				+ " category text, title text, textlong text, videoId text,"
				+ " favourite integer not null default 0, fav_date integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}

	public int update(String table, ContentValues values, String where) {
		return getWritableDatabase().update(table, values, where, null);
	}
}
