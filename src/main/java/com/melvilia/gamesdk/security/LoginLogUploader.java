/*
 * Posts the signed-in user's id together with three device checks from DyIdApi (VPN, Wi-Fi proxy
 * and ADB) to the LOGIN_LOG endpoint, and only logs the response.
 */
package com.melvilia.gamesdk.security;

import android.content.Context;
import android.util.Log;

import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录日志上传器，附带设备的VPN、代理、ADB状态。
 */
public class LoginLogUploader {

    /**
     * 上传登录日志，未登录时不做任何处理
     * @param context 上下文
     */
    public void uploadLoginLog(Context context) {
        if (!UserSession.getInstance().isLoggedIn()) return;

        Map<String, String> params = new HashMap<>();
        // uid carries the session's userKey, the same value that isLoggedIn checked just above.
        params.put("uid", UserSession.getInstance().getUserKey());

        boolean isvpn = DyIdApi.getApi().checkVPN(context);
        boolean isProxy = DyIdApi.getApi().isWifiProxy(context);
        boolean isAdb = DyIdApi.getApi().enableAdb(context);

        // All three checks run on every call and are sent as "1" or "0". For example, a device on
        // a VPN with ADB enabled gives is_vpn 1, is_proxy 0 and is_adb 1.
        params.put("is_vpn", isvpn ? "1" : "0");
        params.put("is_proxy", isProxy ? "1" : "0");
        params.put("is_adb", isAdb ? "1" : "0");

        HttpClient.post(params, ApiUrls.LOGIN_LOG, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logResult(result);
            }

            public void logResult(String result) {
                Log.i("json", "uploadThreeKnife result =" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The try block catches the exception that a null ex would raise from toString, so
                // the error path does not throw.
                try {
                    Log.i("json", "uploadThreeKnife result =" + ex.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
