/*
 * Reports a throwable to the PUT_LOG endpoint as a single form parameter, "error", which holds its
 * stack-trace text; the caller's callback receives the outcome.
 */
package com.melvilia.gamesdk.core.report;

import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.ThrowableUtils;

import java.util.HashMap;
import java.util.Map;

public class ErrorLogger {
    /**
     * 上报异常信息到服务器
     * @param throwable 异常对象
     * @param callback 回调
     */
    public static void reportError(Throwable throwable, ResultCallback callback) {
        // A fresh map is built on each call, so separate reports share no state.
        Map<String, String> params = new HashMap<>();
        params.put( "error", ThrowableUtils.getStackTraceInfo(throwable));
        HttpClient.post(params, ApiUrls.PUT_LOG, callback);
    }
}
