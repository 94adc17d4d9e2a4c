/*
 * Opens the per-user SQLite database and creates its four tables the first time it runs. The file
 * is named from the uid saved in SpUtils. One DBOpenHelper is kept in a static field until closeDB
 * clears it, so a changed uid takes effect only after closeDB is called and getInstance builds a
 * new helper.
 */
package com.dalverio.mozik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalverio.mozik.utils.SpUtils;

/**
 * SqlLite帮助类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

  private DBOpenHelper(Context context) {
    // 通过方法getUserDatabaseName(context)动态命名名字
    super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
  }

  /**
   * Creates the helper on the first call only; later calls ignore their context and return the
   * same object, so the database stays tied to the uid read at creation.
   */
  public static DBOpenHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DBOpenHelper(context);
    }
    return instance;
  }

  private static String getUserDatabaseName(Context context) {
    // The file name is the uid stored in preferences plus ".db", giving each uid a separate
    // database file.
    return SpUtils.getParam(context, "uid", "") + ".db";
  }

  /**
   * Runs only when the file for the current uid does not exist yet. The two sync tables hold just
   * song ids, one row per id; the user table holds signed-in users.
   */
  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL(GROUP_TABLE_CREATE);
    db.execSQL(GROUP_TABLE_CREATE_FOR_SYNC_DELETE);//创建用于同步删除的数据表
    db.execSQL(GROUP_TABLE_CREATE_FOR_SYNC_LOVE);//创建用于同步喜欢的数据表
    db.execSQL(GROUP_TABLE_CREATE_FOR_USER);//创建用户表
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * 数据库关闭
   */
  public static void closeDB() {
    // getWritableDatabase may open the database just to close it here. The instance is cleared
    // even if that throws, so the next getInstance always builds a new helper.
    if (instance != null) {
      try {
        SQLiteDatabase db = instance.getWritableDatabase();
        db.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      instance = null;
    }
  }

  // instance obj
  private static DBOpenHelper instance;

  private static final int DATABASE_VERSION = 1;

  private static final String GROUP_TABLE_CREATE =
      "create table music (id TEXT PRIMARY KEY, song_name TEXT, singer_name TEXT, url TEXT, location TEXT, download INTEGER, mkey TEXT)";


  private static final String GROUP_TABLE_CREATE_FOR_SYNC_DELETE =
      "create table musicForSyncDelete(mid TEXT PRIMARY KEY )";

  private static final String GROUP_TABLE_CREATE_FOR_SYNC_LOVE =
      "create table musicForSyncLove(mid TEXT PRIMARY KEY )";

  //创建用户表
  private static final String GROUP_TABLE_CREATE_FOR_USER =
          "create table user(HXID TEXT, UUID TEXT, UID TEXT, userId TEXT, userName TEXT, userAvatarUrl TEXT, userGender TEXT, userLocation TEXT, userDescription TEXT, userPlatfrom TEXT, userProvince TEXT, userCity TEXT)";

}
