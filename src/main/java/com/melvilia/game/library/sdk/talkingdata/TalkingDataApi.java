/*
 * Thin wrapper over TalkingDataGA. The two setters store the app key and channel, build passes
 * them to TalkingDataGA.init and marks the wrapper built, and every event method forwards its
 * arguments unchanged to the matching static TalkingDataGA call. Callers such as TalkingDataHelp
 * check isBuild before sending events, so build has to run once before any event.
 */
package com.melvilia.game.library.sdk.talkingdata;

import android.content.Context;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * TalkingData game analytics. Set the app key and channel, then build(); TalkingDataHelp sends
 * events only after isBuild() is true.
 */
public class TalkingDataApi {

    private String appKey;
    private String channel;
    private boolean isBuild;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Starts analytics with the app key and channel set before it.
     */
    public void build() {
        // Order matters: build reads the key and channel at this moment, so setter calls made
        // afterwards do not reach TalkingDataGA.
        TalkingDataGA.init(appKey, channel);
        // isBuild never returns to false; calling build again re-runs init with the current
        // values.
        isBuild = true;
    }

    public boolean isBuild() {
        return isBuild;
    }

    /**
     * 设置账号
     */
    public void setAccount(Context context, String account) {
        TalkingDataGA.setAccount(account);
    }

    /**
     * 设置等级
     */
    public void setLevel(Context context, int level) {
        TalkingDataGA.setLevel(level);
    }

    /**
     * 获得奖励：amount 数量，reason 原因
     */
    public void onReward(double amount, String reason) {
        TalkingDataGA.onReward(amount, reason);
    }

    /**
     * 购买道具：item 道具，number 个数，price 价格
     */
    public void onPurchase(String item, int number, double price) {
        TalkingDataGA.onPurchase(item, number, price);
    }

    /**
     * 消耗道具
     */
    public void onUse(String item, int number) {
        TalkingDataGA.onUse(item, number);
    }

    /**
     * 任务开始
     */
    public void onBegin(String missionId) {
        TalkingDataGA.onBegin(missionId);
    }

    /**
     * 任务完成
     */
    public void onCompleted(String missionId) {
        TalkingDataGA.onCompleted(missionId);
    }

    /**
     * 任务失败：cause 原因
     */
    public void onFailed(String missionId, String cause) {
        TalkingDataGA.onFailed(missionId, cause);
    }

    /**
     * 自定义事件
     */
    public void onEvent(String eventId, String label) {
        TalkingDataGA.onEvent(eventId, label);
    }
}
