// Stand-in for the TopOn (AnyThink) ad SDK's entry point, as TopOnApi calls it.
// Its init marks the SDK set up (logging the app id and channel
// when asked to); ATRewardVideoAd fills only after init.
package com.anythink.core.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class ATSDK {

    private static final String TAG = "ATSDK";

    private static boolean networkLogDebug;
    private static String channel;
    private static boolean inited;

    private ATSDK() {
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /**
     * Logs whether the app may use the network, the one thing ads need from the host here.
     */
    public static void integrationChecking(Context context) {
        boolean internet = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED;
        Log.i(TAG, "integration check: INTERNET permission " + (internet ? "granted" : "missing"));
    }

    public static void setChannel(String channel) {
        ATSDK.channel = channel;
    }

    public static void init(Context context, String appId, String appKey) {
        inited = true;
        if (networkLogDebug) {
            Log.i(TAG, "init appId=" + appId + " channel=" + channel);
        }
    }

    public static boolean isInited() {
        return inited;
    }
}
