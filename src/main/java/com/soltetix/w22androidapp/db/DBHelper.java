package com.soltetix.w22androidapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of measurements (table person). Column order matters: DBManager inserts by
 * position (null id, userid, measuretype, measuredate, measureData, macaddr).
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "w22.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS person"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, measuretype TEXT,"
				+ " measuredate TEXT, measureData TEXT, macaddr TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS person");
		onCreate(db);
	}
}
