/*
 * Keeps a set of song ids in the "musicForSyncDelete" table, one mid column per row, through the
 * shared DBOpenHelper. addMusic puts an id in, skipping one that is already present.
 * selectMusicRandom reads ids back one at a time and selectAllMusic reads them all together;
 * delMusic or deleteAllMusic removes them. There is one instance from getInstance, and every data
 * method is synchronized on it, so the duplicate check and the insert in addMusic run as one step
 * for that instance.
 */
package com.dalverio.mozik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalverio.mozik.bean.MusicForSyncDelete;
import com.dalverio.mozik.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicDaoForSyncDelete {

	public static final String TABLE_NAME = "musicForSyncDelete";
	public static final String COLUMN_CID = "mid";

	private static volatile MusicDaoForSyncDelete dao = null;

	private DBOpenHelper helper;

	private MusicDaoForSyncDelete(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static MusicDaoForSyncDelete getInstance(Context context) {
		// The lock is taken only while dao is null, and the inner check stops a thread that waited
		// from creating a second instance.
		if (dao == null) {
			// 同步锁，双重检查加锁
			synchronized (context.getApplicationContext()) {
				if (dao == null) {
					dao = new MusicDaoForSyncDelete(context);
				}
			}
		}
		return dao;
	}

	public static void clearInstance() {
		// Later getInstance calls build a fresh object; references already handed out stay valid.
		dao = null;
	}

	/**
	 * 存储音乐数据
	 * 
	 * @param music
	 */
	public synchronized boolean addMusic(MusicForSyncDelete music) {
		// Returns false for a null object, a mid already stored, or an exception. Otherwise it
		// returns true, without checking the row id returned by insert.
		boolean flag = false;
		if (music != null && selectMusic(music.mid) == null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(COLUMN_CID, music.mid);
				values.put(COLUMN_CID, music.mid);

				db.insert(TABLE_NAME, null, values);

				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 删除音乐数据
	 * 
	 * @param music
	 */
	public synchronized boolean delMusic(MusicForSyncDelete music) {
		// True means the delete ran without throwing, whether or not a row with that mid existed.
		boolean flag = false;
		if (music != null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();

				db.delete(TABLE_NAME, COLUMN_CID + "=?", new String[] { music.mid });

				flag = true;
				Log.i("dd", "delMusic:  forDelete成功" + music.mid);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("dd", "delMusic: forDelete失败");
			}
		}
		return flag;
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
	 * Returns null for a null id, no match, or an error. If the mid is stored more than once, the
	 * last row read wins.
	 */
	public synchronized MusicForSyncDelete selectMusic(String cid) {
		if (cid == null) {
			return null;
		}
		MusicForSyncDelete result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// 按 mid 查询
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_CID + "=?", new String[] { cid }, null, null, null);

			while (cursor.moveToNext()) {
				result = new MusicForSyncDelete();
				result.mid = (cursor.getString(cursor.getColumnIndex(COLUMN_CID)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 提取第一条数据，如果返回null，则该数据库暂无数据
	 * 
	 * @return
	 */
	public synchronized MusicForSyncDelete selectMusicRandom() {
		// Takes whichever row the unordered query yields first, so no removal order is promised. A
		// null result means either an empty table or a failed read.
		MusicForSyncDelete result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			if (cursor.moveToNext()) {
				result = new MusicForSyncDelete();
				result.mid = (cursor.getString(cursor.getColumnIndex(COLUMN_CID)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public synchronized List<MusicForSyncDelete> selectAllMusic() {
		// On an error the rows collected so far are returned, so the list may be short.
		List<MusicForSyncDelete> result = new ArrayList<MusicForSyncDelete>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				MusicForSyncDelete music = new MusicForSyncDelete();
				music.mid = (cursor.getString(cursor.getColumnIndex(COLUMN_CID)));

				result.add(music);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
