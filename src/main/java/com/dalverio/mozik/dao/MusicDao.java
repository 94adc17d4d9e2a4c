/*
 * Stores and reads song records in the "music" SQLite table through the shared DBOpenHelper,
 * mapping each row to and from a Music object keyed by its id. getInstance hands out one shared
 * instance, and every data method is synchronized on it, so the existence check inside addMusic
 * and the insert that follows cannot be split by another call on that instance. addMusic creates
 * rows, updateMusic later changes their download state and location, and delMusic removes one row
 * and passes the song's url to MusicUtils.deleteCacheMusic. Errors are caught and printed, then
 * reported as a false, null or partly filled result instead of being thrown.
 */
package com.dalverio.mozik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.bean.MusicUtils;
import com.dalverio.mozik.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicDao {

	public static final String TABLE_NAME = "music";
	public static final String COLUMN_CID = "id";
	public static final String COLUMN_SINGER_NAME = "singer_name";
	public static final String COLUMN_DOWNLOAD = "download";
	public static final String COLUMN_SONG_NAME = "song_name";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_MKEY = "mkey";

	/**
	 * Volatile so a thread that skips the lock in getInstance still sees a fully built instance
	 * once the field is non-null.
	 */
	private static volatile MusicDao dao = null;

	private DBOpenHelper helper;

	private MusicDao(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static MusicDao getInstance(Context context) {
		// The lock is taken only while dao is null, and the inner check stops a thread that waited
		// on the lock from building a second instance. Locking on the application context gives
		// callers that pass different activities the same monitor.
		if (dao == null) {
			// 同步锁，双重检查加锁
			synchronized (context.getApplicationContext()) {
				if (dao == null) {
					dao = new MusicDao(context);
				}
			}
		}
		return dao;
	}

	/**
	 * The next getInstance builds a new object, while callers that already hold the old one keep
	 * using it.
	 */
	public static void clearInstance() {
		dao = null;
	}

	/**
	 * 存储音乐数据
	 * 
	 * @param music
	 */
	public synchronized boolean addMusic(Music music) {
		// Returns false for a null music, an id that is already stored, or an exception. Otherwise
		// it returns true once insert has been called, without looking at the row id that insert
		// returns.
		boolean flag = false;
		if (music != null && selectMusic(music.id) == null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(COLUMN_CID, music.id);
				// 只存储非null的字段
				if (music.singer_name != null) {
					values.put(COLUMN_SINGER_NAME, music.singer_name);
				}
				if (music.song_name != null) {
					values.put(COLUMN_SONG_NAME, music.song_name);
				}
				if (music.url != null) {
					values.put(COLUMN_URL, music.url);
				}
				if (music.mkey != null) {
					values.put(COLUMN_MKEY, music.mkey);
				}

				values.put(COLUMN_DOWNLOAD, music.download);

				db.insert(TABLE_NAME, null, values);

				flag = true;
				Log.i("dd", "add music 成功");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("dd", "add music 失败");
			}
		}
		return flag;
	}

	/**
	 * 删除音乐数据
	 * 
	 * @param music
	 */
	public synchronized boolean delMusic(Music music) {
		// Deletes by id, then removes the cached file for the song's url. Returns true even when
		// no row matched, because the count from delete is not checked.
		boolean flag = false;
		if (music != null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();

				db.delete(TABLE_NAME, COLUMN_CID + "=?", new String[] { music.id });

				MusicUtils.deleteCacheMusic(music.url);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 更新数据
	 * 
	 * @param music
	 */
	public synchronized void updateMusic(Music music) {
		// Overwrites only the download and location columns of the row with a matching id. If no
		// row has that id, nothing is changed and no row is created. Errors are logged and
		// swallowed.
		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_DOWNLOAD, music.download);
			values.put(COLUMN_LOCATION, music.location);

			db.update(TABLE_NAME, values, COLUMN_CID + "=?", new String[] { music.id });
			Log.i("dd", "updateMusic:更新music.download成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("dd", "updateMusic:更新music.download失败");
		}
	}

	/**
	 * 删除所有音乐数据
	 */
	public synchronized void deleteAllMusic() {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null id, when no row matches, or on an error. If several rows share the
	 * id, the loop keeps the last one read.
	 */
	public synchronized Music selectMusic(String cid) {
		if (cid == null) {
			return null;
		}
		Music result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// 按 id 查询
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_CID + "=?", new String[] { cid }, null, null, null);

			while (cursor.moveToNext()) {
				result = new Music();
				result.id = (cursor.getString(cursor.getColumnIndex(COLUMN_CID)));
				result.singer_name = (cursor.getString(cursor.getColumnIndex(COLUMN_SINGER_NAME)));
				result.song_name = (cursor.getString(cursor.getColumnIndex(COLUMN_SONG_NAME)));
				result.url = (cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
				result.mkey = (cursor.getString(cursor.getColumnIndex(COLUMN_MKEY)));
				result.location = (cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)));
				result.download = (cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD)));

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public synchronized List<Music> selectMusicForDownLoading() {
		// Reads every row and keeps those whose download column equals 2, so the filtering happens
		// in Java rather than in the query. Gives an empty list when nothing matches but null on
		// an exception.
		List<Music> result = null;
		try {
			result = new ArrayList<Music>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD)) == 2) {
					Music music = new Music();
					music.id = (cursor.getString(cursor.getColumnIndex(COLUMN_CID)));
					music.singer_name = (cursor.getString(cursor.getColumnIndex(COLUMN_SINGER_NAME)));
					music.song_name = (cursor.getString(cursor.getColumnIndex(COLUMN_SONG_NAME)));
					music.url = (cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
					music.mkey = (cursor.getString(cursor.getColumnIndex(COLUMN_MKEY)));
					music.location = (cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)));
					music.download = (cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD)));
					Log.i("dd", "selectMusicForDownLoading: 读取本地还未下载的歌曲");
					result.add(music);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public synchronized List<Music> selectAllMusic() {
		// On an exception the rows read so far are still returned, so a short or empty list does
		// not prove the table is short or empty.
		List<Music> result = new ArrayList<Music>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Music music = new Music();
				music.id = (cursor.getString(cursor.getColumnIndex(COLUMN_CID)));
				music.singer_name = (cursor.getString(cursor.getColumnIndex(COLUMN_SINGER_NAME)));
				music.song_name = (cursor.getString(cursor.getColumnIndex(COLUMN_SONG_NAME)));
				music.url = (cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
				music.mkey = (cursor.getString(cursor.getColumnIndex(COLUMN_MKEY)));
				music.location = (cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)));
				music.download = (cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD)));

				result.add(music);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
