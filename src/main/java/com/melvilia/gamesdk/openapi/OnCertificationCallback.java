package com.melvilia.gamesdk.openapi;

/**
 * 实名认证回调，由游戏实现
 */
public interface OnCertificationCallback {

    /**
     * 获取到认证信息
     *
     * @param real 是否已实名(1 已实名)
     * @param age  年龄
     */
    void onCertificationSuccess(int real, int age);

    /**
     * 获取认证信息失败或取消认证
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onCertificationFailure(String code, String msg);
}
