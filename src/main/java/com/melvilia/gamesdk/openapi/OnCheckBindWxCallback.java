package com.melvilia.gamesdk.openapi;

/**
 * 微信绑定状态回调，由游戏实现
 */
public interface OnCheckBindWxCallback {

    /**
     * 查询成功
     *
     * @param isBind 当前账号是否已绑定微信
     */
    void onSuccess(boolean isBind);

    /**
     * 查询失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onFailure(String code, String message);
}
