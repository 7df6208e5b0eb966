/*
 * Reads and writes the same user_info layout in the database opened by SystemDbHelper; it is the
 * mirror that UserInfoDao writes through and migrates from. Rows map to DeviceInfo the same way:
 * deviceId is userId, imei the username, oaid the decrypted password, buildModel the token and
 * androidId the phone number. Every method catches and prints exceptions instead of throwing.
 */
package com.melvilia.gamesdk.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.util.crypto.AesCipher;

import java.util.ArrayList;
import java.util.List;

public class  UserInfoStore {
    public static final String TABLE_NAME = "user_info";
    private Context context;
    private static UserInfoStore instance;

    private UserInfoStore(Context context) {
        this.context = context;
    }

    public static UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }

    // 查询所有用户，默认按更新时间降序排列
    public List<DeviceInfo> queryAll(String orderBy) {
        // phoneNum is not read here, so androidId is unset in every returned object. A null
        // context or an empty table gives an empty list, and a failure mid-read returns the rows
        // read before it.
        List<DeviceInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (context == null) {
                return list;
            }
            SQLiteDatabase db = SystemDbHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                return list;
            }
            cursor = db.query(TABLE_NAME, null, null, null, null, null, TextUtils.isEmpty(orderBy) ? " updateTime DESC " : orderBy);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String password = AesCipher.decryptWithDefaults(cursor.getString(cursor.getColumnIndex("password")));

                String accessToken = cursor.getString(cursor.getColumnIndex("accessToken"));

                DeviceInfo u = new DeviceInfo();
                u.setImei(username);
                u.setOaid(password);
                u.setDeviceId(userId);
                u.setBuildModel(accessToken);

                list.add(u);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Takes the plain password and encrypts it before matching rows by phoneNum; if no row
     * matches, the table is unchanged.
     */
    public void updatePassword(String phone, String password) {
        try {
            ContentValues values = new ContentValues();
            values.put("password", AesCipher.encryptWithDefaults(password));

            SystemDbHelper.getInstance(context).getWritableDatabase().update(TABLE_NAME, values, "phoneNum=?", new String[]{phone});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 保存或更新用户信息
    public void saveUser(DeviceInfo u) {
        if (u == null) {
            return;
        }
        try {
            String userId = u.getDeviceId();
            String username = u.getImei();
            String accessToken = u.getBuildModel();

            // Unlike UserInfoDao.upsertUser, this always stamps updateTime and has no
            // default-password guard, so a default password here overwrites a stored one.
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(u.getOaid())) {
                cv.put("password", AesCipher.encryptWithDefaults(u.getOaid()));
            }
            cv.put("updateTime", System.currentTimeMillis());
            cv.put("userId", userId);
            cv.put("username", username);
            cv.put("accessToken", accessToken);
            if (!TextUtils.isEmpty(u.getAndroidId())) {
                cv.put("phoneNum", u.getAndroidId());
            }

            // An existing userId means update and otherwise insert. A null userId makes the query
            // throw, and the catch prints it.
            SQLiteDatabase sdb = SystemDbHelper.getInstance(context).getReadableDatabase();
            Cursor cr = sdb.query(TABLE_NAME, null, "userId=?", new String[]{userId}, null, null, null);
            if (cr != null && cr.getCount() > 0) {
                sdb.update(TABLE_NAME, cv, "userId=?", new String[]{userId});
            } else {
                sdb.insert(TABLE_NAME, null, cv);
            }
            if (cr != null) {
                cr.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户
     * @param u
     */
    public void deleteUser(DeviceInfo u) {
        try {
            String userId = u.getDeviceId();

            // Deletion matches on userId only and ignores the other fields of u; a null u is
            // caught and printed.
            SystemDbHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME, "userId=?", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns SystemDbHelper.isDatabaseAccessible() without querying user_info.
     */
    public boolean hasUser(){
        return SystemDbHelper.getInstance(context).isDatabaseAccessible();
    }
}
