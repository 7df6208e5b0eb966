package com.melvilia.gamesdk.openapi;

/**
 * 支付回调，由游戏实现
 */
public interface OnPayCallback {

    /**
     * 支付成功
     *
     * @param result 支付结果(json)
     */
    void onPaySuccess(String result);

    /**
     * 支付失败或取消
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onPayFailure(String code, String message);
}
