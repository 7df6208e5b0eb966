/*
 * Keeps user records in one SQLite database file inside the SDK directory, in a user_info table
 * with one row per unique userId. getInstance builds the shared helper on first use.
 * isDatabaseAccessible checks whether that same file can be read.
 */
package com.melvilia.gamesdk.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvilia.gamesdk.util.StorageUtils;

import java.io.File;

/**
 * 处理 系统global相关存储问题
 * 用户信息等
 *
 */
public class SystemDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "dy_system.db"; //数据库名称

    private static final int DB_VERSION = 5; //数据库版本

    /**
     * Set once by getInstance and then reused for every later call.
     */
    public static SystemDbHelper instance;

    private SystemDbHelper(Context context, String name) {
        // A full path given as the name places the database file at that path instead of the app's
        // default database folder.
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE IF NOT EXISTS user_info ( id integer primary key autoincrement, userId VARCHAR(200) UNIQUE NOT NULL , username TEXT, password TEXT, phoneNum TEXT, isReal TEXT, loginType VARCHAR(200), appId VARCHAR(200),  accessToken TEXT, updateTime INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops user_info and recreates it empty, so all stored user rows are
        // lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS user_info");
        onCreate(db);
    }

    public static SystemDbHelper getInstance(Context context) {
        try {
            if (instance == null) {
                // The file name is appended directly, so the path is only correct if getSdkDir
                // ends with a separator.
                String path = StorageUtils.getSdkDir() + DB_NAME;
                instance = new SystemDbHelper(context, path);
            }

            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null comes back only when building the path or the helper throws.
        return null;
    }

    /**
     * 是否可以访问该数据库
     */
    public boolean isDatabaseAccessible() {
        try {
            String path = StorageUtils.getSdkDir() + DB_NAME;
            File f = new File(path);
            // A missing file counts as accessible. Only an existing file that cannot be read gives
            // false, and an exception also falls through to true.
            if (f.exists()) {
                if (!f.canRead()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
