package com.melvilia.gamesdk.openapi;

/**
 * 退出回调，由游戏实现
 */
public interface OnExitCallback {

    /**
     * 玩家确认退出游戏
     */
    void onExit();
}
