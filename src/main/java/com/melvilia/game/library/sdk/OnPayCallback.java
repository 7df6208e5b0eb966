/*
 * The listener that receives a payment's success or failure result. AliPayApi passes
 * LibConfig.PAY_TYPE_ALI as platform.
 */
package com.melvilia.game.library.sdk;

public interface OnPayCallback {

    void paySuccess(int platform, String msg);

    void payFailed(int platform, String msg);
}
