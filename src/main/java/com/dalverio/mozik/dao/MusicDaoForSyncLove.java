/*
 * Holds song ids waiting in the "musicForSyncLove" table, one mid per row, behind the shared
 * DBOpenHelper. addMusic adds an id only when selectMusic finds it absent. Callers can take one
 * pending id with selectMusicRandom or read all of them with selectAllMusic, and drop an id with
 * delMusic or clear the table with deleteAllMusic. A single instance comes from getInstance, and
 * every data method locks on that instance, so no other call on the instance can interleave with
 * one in progress.
 */
package com.dalverio.mozik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalverio.mozik.bean.MusicForSyncLove;
import com.dalverio.mozik.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicDaoForSyncLove {

	public static final String TABLE_NAME = "musicForSyncLove";
	public static final String COLUMN_CID = "mid";

	private static volatile MusicDaoForSyncLove dao = null;

	private DBOpenHelper helper;

	private MusicDaoForSyncLove(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static MusicDaoForSyncLove getInstance(Context context) {
		// Creation is guarded twice: the unlocked check avoids the lock once dao is set, and the
		// locked check stops a second construction by a thread that was waiting.
		if (dao == null) {
			// 同步锁，双重检查加锁
			synchronized (context.getApplicationContext()) {
				if (dao == null) {
					dao = new MusicDaoForSyncLove(context);
				}
			}
		}
		return dao;
	}

	public static void clearInstance() {
		// Resets the shared field so the next getInstance creates a new object.
		dao = null;
	}

	/**
	 * 存储音乐数据
	 * 
	 * @param music
	 */
	public synchronized boolean addMusic(MusicForSyncLove music) {
		// Returns false for a null argument, an already stored mid, or an exception. Otherwise it
		// returns true, regardless of the row id that insert reports.
		boolean flag = false;
		if (music != null && selectMusic(music.mid) == null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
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
	public synchronized boolean delMusic(MusicForSyncLove music) {
		// Returns true whenever delete runs without throwing, even if no row had that mid.
		boolean flag = false;
		if (music != null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete(TABLE_NAME, COLUMN_CID + "=?", new String[] { music.mid });

				flag = true;

				Log.i("dd", "delMusicForLove: 成功");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("dd", "delMusicForLove: 失败");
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
	 * 提取第一条数据，如果返回null，则该数据库暂无数据
	 * 
	 * @return
	 */
	public synchronized MusicForSyncLove selectMusicRandom() {
		// The query has no ordering, so the row returned is just whichever comes first. Returns
		// null if the table is empty or the read throws.
		MusicForSyncLove result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			if (cursor.moveToNext()) {
				result = new MusicForSyncLove();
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
	 * Returns null for a null id, no matching row, or an error. With duplicate mids the last row
	 * read is returned.
	 */
	public synchronized MusicForSyncLove selectMusic(String cid) {
		if (cid == null) {
			return null;
		}
		MusicForSyncLove result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// 按 mid 查询
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_CID + "=?", new String[] { cid }, null, null, null);

			while (cursor.moveToNext()) {
				result = new MusicForSyncLove();
				result.mid = (cursor.getString(cursor.getColumnIndex(COLUMN_CID)));

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public synchronized List<MusicForSyncLove> selectAllMusic() {
		// Rows read before an exception are still returned, so the list may be incomplete.
		List<MusicForSyncLove> result = new ArrayList<MusicForSyncLove>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				MusicForSyncLove music = new MusicForSyncLove();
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
