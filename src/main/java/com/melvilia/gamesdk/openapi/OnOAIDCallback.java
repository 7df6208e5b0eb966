package com.melvilia.gamesdk.openapi;

/**
 * OAID回调，由游戏实现
 */
public interface OnOAIDCallback {

    /**
     * @param oaid 保存的oaid，未保存时为空字符串
     */
    void onOAID(String oaid);
}
