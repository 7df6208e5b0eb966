/*
 * Opens the SDK's private SQLite file through a lazily created singleton and defines its single
 * user_info table, keyed by a unique, non-null userId.
 */
package com.melvilia.gamesdk.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户信息数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "dy_game_sdk.db";
    /**
     * Raising this number makes onUpgrade run on the next open; it drops and recreates user_info,
     * so every saved account row is lost.
     */
    private static final int DB_VERSION = 5;
    public static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = (" CREATE TABLE IF NOT EXISTS user_info ( id integer primary key autoincrement, userId VARCHAR(200) UNIQUE NOT NULL , username TEXT, password TEXT, phoneNum TEXT, isReal TEXT, loginType VARCHAR(200), appId VARCHAR(200),  accessToken TEXT, updateTime INTEGER );");
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropTable = "DROP TABLE IF EXISTS user_info"; // 删除旧的数据库表结构
        db.execSQL(dropTable);
        onCreate(db);
    }

    /**
     * The helper is created on the first call only; later calls return that same object whatever
     * context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }
}
