/*
 * Parses an Alipay auth result map. resultStatus is copied as is. resultCode is found by splitting
 * the result text on & and taking the value of the pair whose key is result_code. A null map or
 * empty result text leaves the missing fields null.
 */
package com.melvilia.game.library.sdk.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus 取自返回的 Map，resultCode 取自其 result 文本
 * （"k1=v1&k2=v2" 形式）中的 result_code。
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    /**
     * With removeQuotes, a value wrapped in double quotes ("\"200\"") is read without them.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeQuotes) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            // index > 0 skips pairs with no = or with an empty key. If result_code appears twice,
            // the last one wins; for example, "a=1&result_code=9&result_code=7" gives 7.
            if (index > 0 && "result_code".equals(pair.substring(0, index))) {
                String value = pair.substring(index + 1);
                if (removeQuotes && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                resultCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
