package com.melvilia.gamesdk.openapi;

/**
 * 登录回调，由游戏实现
 */
public interface OnLoginCallback {

    /**
     * 登录成功
     *
     * @param result 服务器返回的登录结果(json)
     */
    void onLoginSuccess(String result);

    /**
     * 登录失败或取消
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onLoginFailure(String code, String message);

    /**
     * 注销登录
     */
    void onLogout();
}
