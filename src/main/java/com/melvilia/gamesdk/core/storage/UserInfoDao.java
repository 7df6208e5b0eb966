/*
 * Keeps saved login accounts in the SDK's own user_info table and mirrors each write into
 * UserInfoStore's copy, which lives in the SystemDbHelper database. Accounts travel as DeviceInfo
 * objects with a fixed mapping: deviceId holds userId, imei the username, oaid the password,
 * buildModel the access token and androidId the phone number. Passwords are encrypted with
 * AesCipher on write and decrypted on read. migrateUsers pulls mirrored rows back in, and every
 * method prints database exceptions instead of throwing.
 */
package com.melvilia.gamesdk.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.crypto.AesCipher;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {
    public static final String TABLE_NAME = "user_info";
    public static final String CREATE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS user_info ( id integer primary key autoincrement, userId VARCHAR(200) UNIQUE NOT NULL , username TEXT, password TEXT, phoneNum TEXT, isReal TEXT, loginType VARCHAR(200), appId VARCHAR(200),  accessToken TEXT, updateTime INTEGER );";
    private Context context;
    private static UserInfoDao instance;
    /**
     * Becomes true only after migrateUsers copies at least one row; while the mirror is empty it
     * stays false, and each call queries again.
     */
    private boolean synced = false;

    private UserInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily created singleton that keeps the context from the first call; contexts passed on
     * later calls are ignored.
     */
    public static UserInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoDao(context);
        }
        return instance;
    }

    /**
     * Returns every row ordered by orderBy, newest updateTime first by default. phoneNum is not
     * read, so androidId stays unset. A null context, a null database or an empty table gives an
     * empty list, and an exception mid-read returns the rows read so far.
     */
    public List<DeviceInfo> queryAll(String orderBy) {
        List<DeviceInfo> list = new ArrayList<>();
        if (context == null) {
            return list;
        }

        Cursor cursor = null;

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) {
                return list;
            }
            // orderBy goes into the ORDER BY clause as written, which is what lets getLatestUser
            // append a LIMIT.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, TextUtils.isEmpty(orderBy) ? " updateTime DESC " : orderBy);
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                // The column holds ciphertext; decryptWithDefaults restores the plain text that
                // goes into oaid.
                String password = AesCipher.decryptWithDefaults(cursor.getString(cursor.getColumnIndex("password")));
                String accessToken = cursor.getString(cursor.getColumnIndex("accessToken"));

                DeviceInfo u = new DeviceInfo();
                u.setImei(username);
                u.setOaid(password);
                u.setDeviceId(userId);
                u.setBuildModel(accessToken);

                list.add(u);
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
     * Works like queryAll but keeps only rows whose phoneNum is neither NULL nor empty, and also
     * copies that number into androidId.
     */
    public List<DeviceInfo> queryWithPhone(String orderBy) {
        List<DeviceInfo> list = new ArrayList<>();
        if (context == null) {
            return list;
        }

        Cursor cursor = null;

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) {
                return list;
            }
            String selection = "(phoneNum is not null) and phoneNum<>''";
            cursor = db.query(TABLE_NAME, null, selection, null, null, null, TextUtils.isEmpty(orderBy) ? " updateTime DESC " : orderBy);
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String password = AesCipher.decryptWithDefaults(cursor.getString(cursor.getColumnIndex("password")));
                String phoneNum = cursor.getString(cursor.getColumnIndex("phoneNum"));
                String accessToken = cursor.getString(cursor.getColumnIndex("accessToken"));

                DeviceInfo u = new DeviceInfo();
                u.setImei(username);
                u.setOaid(password);
                u.setDeviceId(userId);
                u.setAndroidId(phoneNum);
                u.setBuildModel(accessToken);

                list.add(u);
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



    public DeviceInfo getLatestUser() {
        // The order string becomes ORDER BY updateTime DESC limit 1 offset 0, so at most one row
        // comes back: the most recently saved one. The method returns null when the table is empty
        // or the query fails.
        List<DeviceInfo> list = queryAll(" updateTime DESC limit 1 offset 0 ");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Copies a login session into a DeviceInfo, writes it locally with a fresh updateTime, then
     * saves the same object to UserInfoStore. An empty password is left unset, so an existing
     * stored password survives.
     */
    public void saveUser(UserSession u) {
        DeviceInfo d = new DeviceInfo();
        d.setDeviceId(u.getUserKey());
        d.setImei(u.getUsername());
        if (!TextUtils.isEmpty(u.getPassword())) {
            d.setOaid(u.getPassword());
        }

        d.setBuildModel(u.getAccessToken());
        d.setAndroidId(u.getMobile());

        upsertUser(d, true);

        UserInfoStore.getInstance(context).saveUser(d);
    }

    /**
     * Encrypts the new password into every local row whose phoneNum equals phone (possibly none),
     * then passes the plain password to UserInfoStore, which encrypts it itself. If the local
     * update throws, the mirror is not updated.
     */
    public void updatePassword(String phone, String password) {
        try {
            ContentValues values = new ContentValues();
            values.put("password", AesCipher.encryptWithDefaults(password));

            DatabaseHelper.getInstance(context).getWritableDatabase().update(TABLE_NAME, values, "phoneNum=?", new String[]{phone});
            UserInfoStore.getInstance(context).updatePassword(phone, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts or updates the row with this userId. updateTime is written only when asked, so
     * migration does not make old rows look newest. An empty password or phone is left out of the
     * values, so an update keeps the stored ones.
     */
    private void upsertUser(DeviceInfo u, boolean updateTime) {
        if (u == null) {
            return;
        }
        try {
            String userId = u.getDeviceId();
            String username = u.getImei();
            String accessToken = u.getBuildModel();

            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(u.getOaid())) {
                cv.put("password", AesCipher.encryptWithDefaults(u.getOaid()));
            }
            if (updateTime) {
                cv.put("updateTime", System.currentTimeMillis());
            }
            cv.put("userId", userId);
            cv.put("username", username);
            cv.put("accessToken", accessToken);
            if (!TextUtils.isEmpty(u.getAndroidId())) {
                cv.put("phoneNum", u.getAndroidId());
            }

            SQLiteDatabase sdb = DatabaseHelper.getInstance(context).getWritableDatabase();
            // A lookup on userId decides between update and insert. A null userId makes the bind
            // throw, and the catch below prints it.
            Cursor cr = sdb.query(TABLE_NAME, null, "userId=?", new String[]{userId}, null, null, null);
            if (cr != null && cr.getCount() > 0) {
                // 默认密码不覆盖已保存的密码
                if (AppIdentity.getDefaultPassword().equals(u.getOaid())) {
                    cv.remove("password");
                }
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
        // Deletes by userId locally, then in UserInfoStore. A null argument throws inside the try
        // and is only printed, and a local failure skips the mirror delete.
        try {
            String userId = u.getDeviceId();

            DatabaseHelper.getInstance(context).getWritableDatabase().delete(TABLE_NAME, "userId=?", new String[]{userId});

            UserInfoStore.getInstance(context).deleteUser(u);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every UserInfoStore row into the local table without stamping updateTime.
     * UserInfoStore.queryAll does not read phoneNum, so migrated rows bring no phone number.
     */
    public void migrateUsers() {
        try {
            if (synced) {
                return;
            }
            List<DeviceInfo> list = UserInfoStore.getInstance(context).queryAll(null);
            if (list != null && list.size() > 0) {
                for (DeviceInfo d : list) {
                    upsertUser(d, false);
                }
                synced = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
