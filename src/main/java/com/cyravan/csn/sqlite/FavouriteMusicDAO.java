/*
 * Stores and looks up favourite songs in the table that FavouriteMusicSQLiteHelper creates,
 * matching each song by its Base64 link. Every data method opens its own connection through read()
 * or write(), runs one query or change, and calls close() before returning, so callers need no
 * open or close calls of their own. Rows are filled from MusicParcelable getters on insert and
 * turned back into MusicParcelable objects from a cursor on read.
 */
package com.cyravan.csn.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public class FavouriteMusicDAO {
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Owns the database file; closing it also closes the connection held in database.
	 */
	private FavouriteMusicSQLiteHelper dbHelper;

	public FavouriteMusicDAO(Context context) {
		dbHelper = new FavouriteMusicSQLiteHelper(context);
	}

	public void read() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	public void write() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public boolean isFavouriteExists(MusicParcelable music) {
		read();
		boolean isFavourite = false;

		String linkBase64 = music.getLinkBase64();
		Cursor cursor = database.query(FavouriteMusicSQLiteHelper.TABLE_NAME, FavouriteMusicSQLiteHelper.COLUMNS,
				"favourite=1 AND " + FavouriteMusicSQLiteHelper.link + "=?", new String[] { linkBase64 }, null, null,
				FavouriteMusicSQLiteHelper.title);

		// One matching row is enough, and the title ordering has no effect on the result.
		if (cursor.moveToFirst()) {
			isFavourite = true;
		}

		cursor.close();
		close();

		return isFavourite;
	}

	public void insertAsFavourite(MusicParcelable music) {
		write();
		ContentValues values = new ContentValues();
		values.put(FavouriteMusicSQLiteHelper.title, music.getTitle());
		values.put(FavouriteMusicSQLiteHelper.link, music.getLinkBase64());
		values.put(FavouriteMusicSQLiteHelper.duration, music.getDuration());
		values.put(FavouriteMusicSQLiteHelper.quatity, music.getQuality());
		values.put(FavouriteMusicSQLiteHelper.singer, music.getSinger());
		// The read queries filter on favourite=1, so a row stored without this flag never shows up
		// as a favourite.
		values.put(FavouriteMusicSQLiteHelper.favourite, 1);
		values.put(FavouriteMusicSQLiteHelper.type, music.getType());
		values.put(FavouriteMusicSQLiteHelper.thumbLink, music.getThumbLinkBase64());

		// There is no existence check, so calling this twice for one link stores two rows; remove
		// later deletes both.
		database.insert(FavouriteMusicSQLiteHelper.TABLE_NAME, null, values);

		close();
	}

	public ArrayList<MusicParcelable> getFavouriteMusicParcelable() {
		ArrayList<MusicParcelable> musics = new ArrayList<MusicParcelable>();

		read();

		Cursor cursor = database
			.query(FavouriteMusicSQLiteHelper.TABLE_NAME, FavouriteMusicSQLiteHelper.COLUMNS, "favourite=1", null,
					null, null, FavouriteMusicSQLiteHelper.title);

		// An empty result leaves the list empty rather than null, and rows come out sorted by
		// title.
		if (cursor.moveToFirst()) {
			do {
				MusicParcelable musicParcelable = new MusicParcelable(cursor);
				musics.add(musicParcelable);
			} while (cursor.moveToNext());
		}

		cursor.close();
		close();

		return musics;
	}

	public void remove(MusicParcelable music) {
		write();
		database.delete(FavouriteMusicSQLiteHelper.TABLE_NAME, FavouriteMusicSQLiteHelper.link + "=?", new String[] {
			music.getLinkBase64() });
		close();
	}

}
