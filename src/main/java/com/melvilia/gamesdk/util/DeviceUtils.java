/*
 * Reads phone device ids, ANDROID_ID and the build serial, and wraps each read in its own
 * try/catch so that a denied permission or a missing service gives "" instead of an exception.
 * getDeviceSeed calls the three single-value readers and joins what they return into one string.
 * getDeviceIds stands apart and walks every phone slot. None of the methods keeps state, so they
 * can be called in any order.
 */
package com.melvilia.gamesdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identifiers. Identifiers the system withholds (no permission, or a newer Android) come
 * back as "".
 */
public class DeviceUtils {

    /**
     * The device id of the phone (IMEI/MEID), "" when withheld.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this call throws a SecurityException, and the
            // catch below turns that into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtils.log("DeviceUtils", "getImei: " + e.getMessage());
        }
        return "";
    }

    /**
     * The device ids of every phone slot, joined by ",", e.g. "860000000000001,860000000000002".
     * "" when withheld.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIds(Context context) {
        StringBuilder ids = new StringBuilder();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getPhoneCount and the per-slot getDeviceId exist only from API 23 (M). On older
            // versions one slot is read with the plain getter.
            int count = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? tm.getPhoneCount() : 1;
            for (int slot = 0; slot < count; slot++) {
                String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? tm.getDeviceId(slot) : tm.getDeviceId();
                // Null or empty slots are skipped, and a comma goes in only between kept ids. A
                // dual-SIM phone with one readable id therefore gives just that id, not "id,".
                if (!TextUtils.isEmpty(id)) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(id);
                }
            }
        } catch (Exception e) {
            // A failure partway through keeps the ids already appended, so the result can be
            // partial rather than "".
            LogUtils.log("DeviceUtils", "getDeviceIds: " + e.getMessage());
        }
        return ids.toString();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Settings.Secure can return null for an unset value, and that is mapped to "".
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            // From API 26 (O), Build.getSerial is used, which needs the phone-state permission and
            // throws without it. Older versions read the static Build.SERIAL field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            }
            return Build.SERIAL;
        } catch (Exception e) {
            LogUtils.log("DeviceUtils", "getSerial: " + e.getMessage());
        }
        return "";
    }

    /**
     * Text made of this device's identifiers (device id, ANDROID_ID, serial), the same on every
     * call on one device. "" when the device gives none of them.
     */
    public static String getDeviceSeed(Context context) {
        StringBuilder seed = new StringBuilder();
        String[] parts = {getImei(context), getAndroidId(context), getSerial()};
        for (String part : parts) {
            // Build.UNKNOWN is dropped along with empty parts. The kept parts are joined with no
            // separator, in the order device id, ANDROID_ID, serial. For example "", "a1b2c3d4"
            // and Build.UNKNOWN give "a1b2c3d4".
            if (!TextUtils.isEmpty(part) && !Build.UNKNOWN.equals(part)) {
                seed.append(part);
            }
        }
        return seed.toString();
    }
}
