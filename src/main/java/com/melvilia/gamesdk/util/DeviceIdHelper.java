package com.melvilia.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.gamesdk.app.ApplicationHolder;

import java.util.UUID;

public class DeviceIdHelper {
    /**
     * Looks up the id in AppIdentity first, then in preferences, and copies a preferences-only
     * value into AppIdentity. If neither holds one, a new id is made and saved to both. Returns
     * null only if the outer lookup throws before any value is set.
     */
    public static String getUtdid() {
        String utdid = null;
        try {
            Context context = ApplicationHolder.getApplication().getApplicationContext();
            if (TextUtils.isEmpty(utdid)) {
                utdid = AppIdentity.getValue(PrefsUtils.KEY_UTDID);
            }
            if (TextUtils.isEmpty(utdid)) {
                utdid = PrefsUtils.getString(context, PrefsUtils.KEY_UTDID, "");
                if (!TextUtils.isEmpty(utdid)) {
                    try {
                        AppIdentity.setValue(PrefsUtils.KEY_UTDID, utdid);
                    } catch (Exception e) {
                    }
                }
            }
            if (TextUtils.isEmpty(utdid)) {

                String devSeed = "";
                try {
                    devSeed = DeviceUtils.getDeviceSeed(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!TextUtils.isEmpty(devSeed)) {
                        // The same device seed always yields the same name-based UUID, so the id
                        // can be rebuilt after storage is cleared. Without a seed a random UUID is
                        // used. Removing the dashes leaves 32 hex characters.
                        utdid = UUID.nameUUIDFromBytes(devSeed.getBytes()).toString();
                    } else {
                        utdid = UUID.randomUUID().toString();
                    }
                    utdid = utdid.replace("-", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Last-resort id taken from the nano clock, which differs on every run.
                    utdid = "" + System.nanoTime();
                }
                try {
                    PrefsUtils.putString(context, PrefsUtils.KEY_UTDID, utdid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppIdentity.setValue(PrefsUtils.KEY_UTDID, utdid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utdid;
    }
}
