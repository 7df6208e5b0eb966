/*
 * Collects device, app and session details into one static map, which the HTTP layer sends with
 * signed requests. buildCommonParams fills the map and returns that same map rather than a copy,
 * and clear empties it for every user. Session and device-id keys are overwritten on each build.
 * Most other keys go through put and keep the first non-empty value they receive until clear runs.
 */
package com.melvilia.gamesdk.http;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.gamesdk.SdkConfig;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.app.ApplicationHolder;
import com.melvilia.gamesdk.app.ScreenUtils;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.ChannelUtil;
import com.melvilia.gamesdk.util.DeviceIdHelper;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;



public class CommonParams {

    /**
     * Public and static, so code outside this class can read or change the entries that go out
     * with requests.
     */
    public static Map<String, String> params = new HashMap<>();


    /**
     * Writes only when contains reports no non-empty value. A stored empty or null value can still
     * be replaced, but a real value stays until clear.
     */
    public static void put(String key, String value) {
        try {
            if (!contains(key)) {
                params.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, String> buildCommonParams() {




        // getApplication throws if no Application can be found, and that aborts the whole build.
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        // An empty value counts as absent in contains, so these "" entries are written again on
        // each build unless a real value has been stored.
        put("longitude", "");
        put("latitude", "");
        // These use params.put directly, so they are refreshed on every build, for example after a
        // login changes the user key.
        params.put("userKey", UserSession.getInstance().getUserKey());
        params.put("loginType", UserSession.getInstance().getLoginType());

        params.put("imei", DeviceUtils.getImei(context));
        params.put("utdId", DyIdApi.getApi().getDeviceId(context));
        params.put("device_ids", DeviceUtils.getDeviceIds(context));

        params.put("game_id", UserSession.getInstance().getGameId());

        if (!contains("appId")) {
            put("appId", AppIdentity.getAppId());
        }

        if (!contains("gameName")) {
            put("gameName", AppIdentity.getAppName());
        }

        if (!contains("gamePackageName")) {
            put("gamePackageName", AppIdentity.getGamePackageName());
        }

        if (!contains("dpi")) {
            // Stored as width*height, for example "1080*2400".
            put("dpi", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        }

        if (!contains("idKey")) {
            put("idKey", DeviceIdHelper.getUtdid());
        }

        if (!contains("hasSim")) {
            put("hasSim", "" + AppIdentity.hasSim());
        }
        if (!contains("networkType")) {
            put("networkType", "" + NetworkUtils.getNetworkType(context));
        }
        put("os", "Android");
        // Goes through put, so after the first build this keeps that build's elapsedRealtime until
        // clear runs.
        put("bootTime", "" + SystemClock.elapsedRealtime());
        put("systemVersion", Build.VERSION.RELEASE);
        put("systemModel", Build.MODEL);
        put("deviceBrand", Build.BRAND);
        put("sdkVersion", SdkConfig.VERSION_NAME);
        put("sdkVersionCode", String.valueOf(SdkConfig.VERSION_CODE));
        put("dySdkChannel", ChannelUtil.getChannelName(context));
        put("androidId", DeviceUtils.getAndroidId(context));
        put("serial", DeviceUtils.getSerial());


        return params;
    }

    /**
     * True only for a key that is present with a non-null, non-empty value. Any exception is
     * treated as false.
     */
    public static boolean contains(String key) {
        try {
            if (params.containsKey(key) && params.get(key) != null && !TextUtils.isEmpty(params.get(key).toString())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void clear() {
       if (params != null){
           params.clear();
       }
    }
}
