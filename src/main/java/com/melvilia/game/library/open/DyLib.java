/*
 * A static entry point that forwards every call to the single OpenApi instance, so callers never
 * create or hold that object themselves. Call init first with the Application: it stores the
 * context and channel that OpenApi.getContext() and getChannel() hand out, and until then those
 * return null. Each getter returns the service object that OpenApi creates on first request and
 * returns again on later calls.
 */
package com.melvilia.game.library.open;

import android.app.Application;

import com.melvilia.game.library.sdk.OpenApi;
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

public final class DyLib {

    /**
     * The private constructor keeps the class from being instantiated, so all use goes through the
     * static methods.
     */
    private DyLib() {
    }


    /**
     * 初始化
     */
    public static void init(Application application, String appId, String appSecret, String channel) {
        // Also sets up the bundled xutils layer and common paths. On Android 10 and above it
        // starts the oaid lookup.
        OpenApi.getInstance().init(application, appId, appSecret, channel);
    }

    public static CSJApi getCSJApi() {
        // Every getter below follows this pattern, so repeated calls share one service object.
        return OpenApi.getInstance().getCSJApi();
    }

    public static GDTApi getGDTApi() {
        return OpenApi.getInstance().getGDTApi();
    }

    public static WXLoginApi getWXLoginApi() {
        return OpenApi.getInstance().getWXLoginApi();
    }

    public static TalkingDataApi getTalkingDataApi() {
        return OpenApi.getInstance().getTalkingDataApi();
    }

    public static UmengApi getUmengApi() {
        return OpenApi.getInstance().getUmengApi();
    }

    public static CommonApi getCommonApi() {
        return OpenApi.getInstance().getCommonApi();
    }

    public static TopOnApi getTopOnApi() {
        return OpenApi.getInstance().getTopOnApi();
    }

    public static ShareApi getShareApi() {
        return OpenApi.getInstance().getShareApi();
    }

    public static WebApi getWebApi() {
        return OpenApi.getInstance().getWebApi();
    }

    public static DownLoadApi getDownloadApi() {
        return OpenApi.getInstance().getDownloadApi();
    }

    public static DyGameApi getDyGameApi() {
        return OpenApi.getInstance().getDyGameApi();
    }

}
