package com.melvilia.gamesdk.openapi;

/**
 * 绑定微信回调，由游戏实现
 */
public interface OnBindWeiXinCallback {

    /**
     * 绑定成功
     *
     * @param result 服务器返回的绑定结果(json)
     */
    void onSuccess(String result);

    /**
     * 绑定失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onFailure(String code, String message);
}
