/*
 * Stand-in for the maker's device-id SDK (DyIdApi): answers from this device. The device id is
 * ANDROID_ID; the risk checks read the active network, the proxy properties and the ADB setting.
 */
package com.melvilia.dyid.sdk.openapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DyIdApi {

    private static DyIdApi api;

    private DyIdApi() {
    }

    public static synchronized DyIdApi getApi() {
        if (api == null) {
            api = new DyIdApi();
        }
        return api;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id here does not depend on the OAID, so nothing is kept.
     */
    public void setOAID(Context context, String oaid) {
    }

    /**
     * True when the active network goes through a VPN.
     */
    public boolean checkVPN(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        }
        // Before Android 6 there is no active Network object; the active network's type says it
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_VPN;
    }

    /**
     * True when a proxy is set for the process (http.proxyHost and http.proxyPort).
     */
    public boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port);
    }

    /**
     * True when USB debugging (ADB) is switched on in the system settings.
     */
    public boolean enableAdb(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
