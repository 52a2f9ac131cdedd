/*
 * Creates and versions the history database, a single table in its own file (_history_music.db),
 * apart from the favourites file. SQLiteOpenHelper calls onCreate for a new file and onUpgrade
 * when the stored version is below DATABASE_VERSION. Its constants match the column names
 * HistoryMusicDAO uses in queries and inserts.
 */
package com.cyravan.csn.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryMusicSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "_history_music";
	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = TABLE_NAME + ".db";
	/**
	 * Lists every column of the created table, so a query with it returns the full row.
	 */
	public static final String[] COLUMNS = new String[] { "_id", "title", "link", "duration", "quatity", "singer",
		"type", "thumbLink" };

	public static final String title = "title";
	public static final String link = "link";
	public static final String duration = "duration";
	public static final String quatity = "quatity";
	public static final String singer = "singer";
	public static final String type = "type";
	public static final String thumbLink = "thumbLink";

	public HistoryMusicSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(TABLE_NAME).append("( ");
		builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(title).append(" TEXT, ");
		builder.append(link).append(" TEXT, ");
		builder.append(duration).append(" TEXT, ");
		builder.append(quatity).append(" TEXT, ");
		builder.append(singer).append(" TEXT, ");
		builder.append(type).append(" TEXT, ");
		builder.append(thumbLink).append(" TEXT)");

		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds the two columns that version 2 introduced; any other pair of versions does nothing.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN type TEXT ");
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN thumbLink TEXT ");
		}
	}
}
