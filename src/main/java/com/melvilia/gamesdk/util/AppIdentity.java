/*
 * Static helpers around the host app: manifest meta-data (app id and key), label, icon and package
 * name, opening links and other apps, and a small properties file in the SDK directory. getValue
 * and setValue read the whole file on every call, and setValue writes it all back, both under the
 * class lock. The per-app account list is built on them: saveAccount and removeAccount edit a JSON
 * array of usernames stored under a key per app id, and filterAccounts uses that order to trim and
 * sort a caller's list. The no-argument getters need ApplicationHolder to hold the application
 * already.
 */
package com.melvilia.gamesdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.app.ApplicationHolder;
import com.melvilia.gamesdk.core.MetaKeys;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * 应用信息工具类：应用的 appId/appKey（清单 meta-data）、名称、图标，以及跟随 SDK 目录保存的小量数据
 */
public class AppIdentity {

    /**
     * Values kept here live in the SDK directory (StorageUtils.getSdkDir), so they outlive the
     * app's own preferences.
     */
    private static final String VALUES_FILE = "dy_sdk_values.properties";

    /**
     * Accounts logged in for one app id are kept under this prefix plus the app id, as a JSON
     * array of usernames, newest first.
     */
    private static final String KEY_ACCOUNTS = "dy_accounts_";

    /**
     * The one placeholder stored as the password of accounts that log in without one.
     */
    private static final String DEFAULT_PASSWORD = "dy_sdk_no_password";

    private static Context appContext() {
        return ApplicationHolder.getApplication().getApplicationContext();
    }

    public static String getAppId() {
        return getAppId(appContext());
    }

    public static String getAppId(Context context) {
        return getConfigValue(context, MetaKeys.appIdKey);
    }

    public static String getAppKey() {
        return getConfigValue(appContext(), MetaKeys.appKeyKey);
    }

    /**
     * The seed of the signing key is the app id.
     */
    public static String getAppSeed() {
        return getAppId();
    }

    /**
     * Any meta-data value of the application, as text. Numbers written in the manifest come back as
     * their text. Null when the key is absent.
     */
    public static String getConfigValue(Context context, String key) {
        try {
            // Without GET_META_DATA the returned metaData is null, so the flag is required for any
            // key to be found.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            // Any failure, such as the package lookup throwing, ends in null, the same as a
            // missing key.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 应用名称（application label）
     */
    public static String getAppName() {
        try {
            Context context = appContext();
            // Falls back to an empty string if the label can't be read.
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getGamePackageName() {
        return appContext().getPackageName();
    }

    public static Drawable getAppIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the SIM state is ready.
     */
    public static boolean hasSim() {
        try {
            TelephonyManager tm = (TelephonyManager) appContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager, any other SIM state (absent, locked, unknown) or an
            // exception all give false.
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when the key was never set or the SDK directory is not known yet.
     */
    public static synchronized String getValue(String key) {
        Properties values = readValues();
        if (values == null) {
            return null;
        }
        // The file is read anew on each call; nothing is cached between calls.
        return values.getProperty(key);
    }

    public static synchronized void setValue(String key, String value) {
        Properties values = readValues();
        if (values == null) {
            return;
        }
        // A null value deletes the key, so setValue(key, null) followed by getValue(key) returns
        // null.
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        // The whole property set is written back and replaces the file; the class lock keeps two
        // writers in this process from losing each other's keys between read and write.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(valuesFile());
            values.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File valuesFile() {
        String dir = StorageUtils.getSdkDir();
        // With no SDK directory yet there is no file: getValue returns null and setValue drops the
        // change.
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        return new File(dir, VALUES_FILE);
    }

    /**
     * Null when the SDK directory is not known; an empty set when the file does not exist yet.
     */
    private static Properties readValues() {
        File file = valuesFile();
        if (file == null) {
            return null;
        }
        Properties values = new Properties();
        if (!file.exists()) {
            // A missing file counts as an empty set, so the first setValue creates it.
            return values;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            values.load(in);
        } catch (Exception e) {
            // A load error keeps whatever properties were read before it.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    public static String getDefaultPassword() {
        return DEFAULT_PASSWORD;
    }

    /**
     * Scheme and host of the url, e.g. "https://pay.example.com/a/b?c=1" gives
     * "https://pay.example.com".
     */
    public static String getReferer(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getScheme() + "://" + uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The url comes back unchanged only when an exception is thrown.
        return url;
    }

    /**
     * 用系统浏览器等外部应用打开链接
     */
    public static void openExternal(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A non-Activity context has no task to start into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK there.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开QQ客服会话，号码来自 CustomerServiceConfig
     */
    public static void openCustomerService(Context context) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + CustomerServiceConfig.getInstance().getServiceNum();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when no app handles the link, so the toast asks for QQ.
            ToastUtils.showToast("请先安装QQ");
        }
    }

    /**
     * 启动指定包名的应用
     */
    public static void startApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Null when the package isn't installed or has no launcher activity.
            if (intent == null) {
                ToastUtils.showToast("请先安装该应用");
                return;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制到剪贴板
     */
    public static void copyText(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A failure, e.g. no clipboard service, is only printed and shows no toast.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            ToastUtils.showToast("复制成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "13812345678" shows as "138****5678". Numbers shorter than 7 characters are shown as they
     * are.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first 3 and last 4 characters; at exactly 7, "1234567" gives "123****4567".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Records that this username logged in to this app: it moves to the front of the app id's
     * account list. The account itself (password, token) is kept by UserInfoDao/UserInfoStore.
     */
    public static void saveAccount(Context context, String username, String password) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        String appId = getAppId(context);
        List<String> accounts = readAccounts(appId);
        // Removing first keeps each name once: list [b, a] and username a become [a, b].
        accounts.remove(username);
        accounts.add(0, username);
        writeAccounts(appId, accounts);
    }

    /**
     * Takes the username out of this app id's account list.
     */
    public static void removeAccount(Context context, String username) {
        String appId = getAppId(context);
        List<String> accounts = readAccounts(appId);
        // Writes only when the name was present, so removing an unknown name leaves the file
        // untouched.
        if (accounts.remove(username)) {
            writeAccounts(appId, accounts);
        }
    }

    /**
     * Keeps, in place, only the accounts that logged in to this app id on this device, newest
     * login first.
     */
    public static void filterAccounts(List<DeviceInfo> list, String appId) {
        if (list == null) {
            return;
        }
        // Final so the comparator can use it; read once for both the removal and the sort.
        final List<String> accounts = readAccounts(appId);
        Iterator<DeviceInfo> it = list.iterator();
        while (it.hasNext()) {
            DeviceInfo account = it.next();
            // Null entries and names not in the saved list are dropped, so every survivor has an
            // index of 0 or more for the sort.
            if (account == null || !accounts.contains(account.getImei())) {
                it.remove();
            }
        }
        // Example: saved [b, a] and list [a, c, b] first lose c, then sort to [b, a].
        // Collections.sort is stable, so two entries with the same name keep their order.
        Collections.sort(list, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo a, DeviceInfo b) {
                return accounts.indexOf(a.getImei()) - accounts.indexOf(b.getImei());
            }
        });
    }

    private static List<String> readAccounts(String appId) {
        List<String> accounts = new ArrayList<>();
        try {
            // A null app id makes the key end in "null"; text that is not a JSON array throws and
            // leaves the list empty.
            String json = getValue(KEY_ACCOUNTS + appId);
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // optString turns non-string items into their text and missing ones into an
                    // empty string.
                    accounts.add(array.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accounts;
    }

    private static void writeAccounts(String appId, List<String> accounts) {
        // Stored as a JSON array string, the form readAccounts parses back.
        setValue(KEY_ACCOUNTS + appId, new JSONArray(accounts).toString());
    }
}
