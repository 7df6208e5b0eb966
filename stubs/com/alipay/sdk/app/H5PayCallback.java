/*
 * Stand-in for the Alipay SDK: told the outcome of a payment that payInterceptorWithUrl took.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
