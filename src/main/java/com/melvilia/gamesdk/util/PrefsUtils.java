package com.melvilia.gamesdk.util;

import android.content.Context;

/**
 * SharedPreferences工具类，提供数据存储和读取功能
 */
public class PrefsUtils {

    /**
     * All values live in one private preferences file.
     */
    private static final String PREFS_NAME = "dy_sdk_config";

    /**
     * Each key must always be written with the same type; reading it with another getter throws
     * ClassCastException.
     */
    public static final String KEY_UTDID = "dy_utdid_key";
    public static final String KEY_OAID = "oaid";
    public static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    public static final String KEY_LAST_USERNAME = "last_username";
    public static final String KEY_LAST_LOGIN_TOKEN = "last_login_token";
    public static final String KEY_REFRESH_TIME = "refresh_time";
    public static final String KEY_HAS_SHOW_AT_ONE = "has_show_at_one";
    public static final String KEY_WEI_XIN_JSON = "wei_xin_json_string";
    public static final String KEY_MOB_PHONE_LIST = "mob_phone_number_list";


    /**
     * commit writes synchronously, blocking the calling thread until the value is on disk. The put
     * methods need a non-null context, while the getters return the default for null.
     */
    public static void putString(Context mContext, String key, String value) {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Returns the default when the context is null or the key is absent.
     */
    public static String getString(Context mContext, String key, String defValue) {
        if (mContext == null) {
            return defValue;
        }
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);

    }


    public static void putInt(Context mContext, String key, int value) {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(Context mContext, String key, int defValue) {
        if (mContext == null) {
            return defValue;
        }
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);

    }


    public static void putLong(Context mContext, String key, long value) {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static long getLong(Context mContext, String key, long defValue) {
        if (mContext == null) {
            return defValue;
        }
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defValue);

    }


    public static void putBoolean(Context mContext, String key, boolean value) {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context mContext, String key, boolean defValue) {
        if (mContext == null) {
            return defValue;
        }
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }


}
