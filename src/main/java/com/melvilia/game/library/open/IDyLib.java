/*
 * The contract that OpenApi implements: one global init followed by one accessor per integrated
 * service. DyLib exposes the same methods statically by delegating to OpenApi. Adding a service
 * means adding an accessor here, backing it with a field and getter in OpenApi, and forwarding it
 * in DyLib.
 */
package com.melvilia.game.library.open;

import android.app.Application;

import com.melvilia.game.library.sdk.common.CommonApi;
import com.melvilia.game.library.sdk.csj.CSJApi;
import com.melvilia.game.library.sdk.download.DownLoadApi;
import com.melvilia.game.library.sdk.dygame.DyGameApi;
import com.melvilia.game.library.sdk.gdt.GDTApi;
import com.melvilia.game.library.sdk.share.ShareApi;
import com.melvilia.game.library.sdk.talkingdata.TalkingDataApi;
import com.melvilia.game.library.sdk.topon.TopOnApi;
import com.melvilia.game.library.sdk.umeng.UmengApi;
import com.melvilia.game.library.sdk.web.WebApi;
import com.melvilia.game.library.sdk.wx.WXLoginApi;

/**
 * 顶层抽象。
 */
public interface IDyLib {

    /**
     * 全局初始化
     */
    void init(Application application, String appId, String appSecret, String channel);

    CSJApi getCSJApi();

    GDTApi getGDTApi();

    WXLoginApi getWXLoginApi();

    TalkingDataApi getTalkingDataApi();

    UmengApi getUmengApi();

    CommonApi getCommonApi();

    TopOnApi getTopOnApi();

    ShareApi getShareApi();

    WebApi getWebApi();

    DownLoadApi getDownloadApi();

    DyGameApi getDyGameApi();

}
