/*
 * Keeps a list of played-history songs in its own table through HistoryMusicSQLiteHelper, matching
 * each song by its Base64 link. Each method opens a connection with read() or write(), does one
 * query or change, and closes the helper before returning. insert() calls isExists() first, so
 * this class stores a given link at most once.
 */
package com.cyravan.csn.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public class HistoryMusicDAO {
	// Database fields
	private SQLiteDatabase database;
	private HistoryMusicSQLiteHelper dbHelper;

	public HistoryMusicDAO(Context context) {
		dbHelper = new HistoryMusicSQLiteHelper(context);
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

	public boolean isExists(MusicParcelable music) {
		read();
		boolean exists = false;

		String linkBase64 = music.getLinkBase64();
		Cursor cursor = database.query(HistoryMusicSQLiteHelper.TABLE_NAME, HistoryMusicSQLiteHelper.COLUMNS,
				HistoryMusicSQLiteHelper.link + "=?", new String[] { linkBase64 }, null, null,
				HistoryMusicSQLiteHelper.title);

		// Any row with the same link counts, whatever its other columns hold.
		if (cursor.moveToFirst()) {
			exists = true;
		}

		cursor.close();
		close();

		return exists;
	}

	public void insert(MusicParcelable music) {
		// isExists closes the helper before returning, so write() must reopen it here; when the
		// link is already present nothing is written and the helper stays closed.
		if (!isExists(music)) {
			write();
			ContentValues values = new ContentValues();
			values.put(HistoryMusicSQLiteHelper.title, music.getTitle());
			values.put(HistoryMusicSQLiteHelper.link, music.getLinkBase64());
			values.put(HistoryMusicSQLiteHelper.duration, music.getDuration());
			values.put(HistoryMusicSQLiteHelper.quatity, music.getQuality());
			values.put(HistoryMusicSQLiteHelper.singer, music.getSinger());
			values.put(HistoryMusicSQLiteHelper.type, music.getType());
			values.put(HistoryMusicSQLiteHelper.thumbLink, music.getThumbLinkBase64());

			database.insert(HistoryMusicSQLiteHelper.TABLE_NAME, null, values);

			close();
		}
	}

	public ArrayList<MusicParcelable> getHistoryMusic() {
		ArrayList<MusicParcelable> music = new ArrayList<MusicParcelable>();

		read();

		// With no filter, every stored row is returned, ordered by title and not by when it was
		// inserted.
		Cursor cursor = database.query(HistoryMusicSQLiteHelper.TABLE_NAME, HistoryMusicSQLiteHelper.COLUMNS, null,
				null, null, null, HistoryMusicSQLiteHelper.title);

		if (cursor.moveToFirst()) {
			do {
				MusicParcelable musicParcelable = new MusicParcelable(cursor);
				music.add(musicParcelable);
			} while (cursor.moveToNext());
		}

		cursor.close();
		close();

		return music;
	}

	public void remove(MusicParcelable music) {
		write();
		// Deletes every row whose link matches.
		database.delete(HistoryMusicSQLiteHelper.TABLE_NAME, HistoryMusicSQLiteHelper.link + "=?", new String[] {
			music.getLinkBase64() });
		close();
	}

}
