/*
 * Stand-in for the Alipay SDK's PayTask (billing stand-in). It answers unpaid: payV2 gives
 * resultStatus "6001" (the user cancelled) and payInterceptorWithUrl takes no URL. Only a test's
 * own call to setNextResult changes the answer, for the next payV2 or payInterceptorWithUrl.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * Keys as the caller's PayResult reads them: resultStatus, result, memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = takeNextResult();
        if (result != null) {
            return result;
        }
        result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消支付");
        return result;
    }

    /**
     * Returns true (and reports the set result's resultStatus) only when a test has set a result;
     * otherwise the URL is not taken and the callback is not called.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        Map<String, String> result = takeNextResult();
        if (result == null) {
            return false;
        }
        callback.onPayResult(new H5PayResultModel(result.get("resultStatus")));
        return true;
    }

    /**
     * For tests: the answer of the next payV2 or payInterceptorWithUrl call.
     */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> result = nextResult;
        nextResult = null;
        return result;
    }
}
