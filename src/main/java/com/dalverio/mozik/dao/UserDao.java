/*
 * Saves and looks up user profiles in the "user" table through the shared DBOpenHelper, keyed by
 * the userId column. saveUser inserts only when selectUser finds no row for that id, so an
 * existing profile is never overwritten. Both methods are synchronized on the single instance from
 * getInstance, so the check and the insert are not split by another call on it. Errors are printed
 * and turned into a false, null or partial result.
 */
package com.dalverio.mozik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalverio.mozik.bean.UserInfo;
import com.dalverio.mozik.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

	public static final String TABLE_NAME = "user";
	public static final String COLUMN_USERID = "userId";
	public static final String COLUMN_USERAVATARURL = "userAvatarUrl";
	public static final String COLUMN_USERNAME = "userName";
	public static final String COLUMN_UID = "UID";
	public static final String COLUMN_UUID = "UUID";
	public static final String COLUMN_HXID = "HXID";
	public static final String COLUMN_USERCITY = "userCity";
	public static final String COLUMN_USERGENDER = "userGender";
	public static final String COLUMN_USERPLATFROM = "userPlatfrom";
	public static final String COLUMN_USERLOCATION = "userLocation";
	public static final String COLUMN_USERDESCRIPTION = "userDescription";
	public static final String COLUMN_USERPROVINCE = "userProvince";

	private static volatile UserDao dao = null;

	private DBOpenHelper helper;

	private UserDao(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static UserDao getInstance(Context context) {
		// Double-checked creation: the lock on the application context is taken only while dao is
		// null. The second check keeps a thread that waited from building another instance.
		if (dao == null) {
			// 同步锁，双重检查加锁
			synchronized (context.getApplicationContext()) {
				if (dao == null) {
					dao = new UserDao(context);
				}
			}
		}
		return dao;
	}

	public static void clearInstance() {
		// Clears the cached instance so the next getInstance call creates a new one; objects
		// already returned remain in use.
		dao = null;
	}

	/**
	 * 存储用户数据
	 * 
	 * @param user
	 */
	public synchronized boolean saveUser(UserInfo user) {
		// Returns false for a null user, an id already present, or an exception. Otherwise it
		// returns true without checking the row id that insert returns. Null fields are stored as
		// SQL NULL, because each value is put regardless.
		boolean flag = false;
		if (user != null && selectUser(user.userid) == null) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(COLUMN_USERID, user.userid);
				values.put(COLUMN_USERAVATARURL, user.avatar_url);
				values.put(COLUMN_USERNAME, user.username);
				values.put(COLUMN_USERCITY, user.city);
				values.put(COLUMN_USERGENDER, user.gender);
				values.put(COLUMN_USERPLATFROM, user.platform);
				values.put(COLUMN_USERLOCATION, user.location);
				values.put(COLUMN_USERDESCRIPTION, user.description);
				values.put(COLUMN_USERPROVINCE, user.province);

				db.insert(TABLE_NAME, null, values);

				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 通过用户id查询用户
	 * 
	 * @param userid
	 * @return
	 */
	public synchronized UserInfo selectUser(String userid) {
		// Returns null for a null id, no matching row, or an error. It fills userid, username,
		// avatar_url, location, description, gender and province from the row; other UserInfo
		// fields keep their defaults. If several rows share the id, the last one read is returned.
		if (userid == null) {
			return null;
		}
		UserInfo result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// 按 userId 查询
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_USERID + "=?", new String[] { userid }, null, null, null);

			while (cursor.moveToNext()) {
				result = new UserInfo();
				result.userid = (cursor.getString(cursor.getColumnIndex(COLUMN_USERID)));
				result.username = (cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
				result.avatar_url = (cursor.getString(cursor.getColumnIndex(COLUMN_USERAVATARURL)));
				result.location = (cursor.getString(cursor.getColumnIndex(COLUMN_USERLOCATION)));
				result.description = (cursor.getString(cursor.getColumnIndex(COLUMN_USERDESCRIPTION)));
				result.gender = (cursor.getString(cursor.getColumnIndex(COLUMN_USERGENDER)));
				result.province = (cursor.getString(cursor.getColumnIndex(COLUMN_USERPROVINCE)));

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 查询所有用户数据
	 */
	public synchronized List<UserInfo> selectAllUsers() {
		// Maps each row with the same fields as selectUser. On an exception the users read so far
		// are returned, so the list may be short.
		List<UserInfo> result = new ArrayList<UserInfo>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				UserInfo user = new UserInfo();
				user.userid = (cursor.getString(cursor.getColumnIndex(COLUMN_USERID)));
				user.username = (cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
				user.avatar_url = (cursor.getString(cursor.getColumnIndex(COLUMN_USERAVATARURL)));
				user.location = (cursor.getString(cursor.getColumnIndex(COLUMN_USERLOCATION)));
				user.description = (cursor.getString(cursor.getColumnIndex(COLUMN_USERDESCRIPTION)));
				user.gender = (cursor.getString(cursor.getColumnIndex(COLUMN_USERGENDER)));
				user.province = (cursor.getString(cursor.getColumnIndex(COLUMN_USERPROVINCE)));

				result.add(user);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
