/*
 * Stand-in for the Alipay SDK: the outcome of a payment taken from a web page.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
