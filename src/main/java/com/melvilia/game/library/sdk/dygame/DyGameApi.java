package com.melvilia.game.library.sdk.dygame;

import android.app.Activity;
import android.app.Application;

import com.melvilia.gamesdk.openapi.DyApiImpl;

/**
 * 授权登录、游戏联运sdk接口
 */
public class DyGameApi {

    /**
     * Both methods only forward to whatever DyApiImpl.getDyApi() returns.
     */
    public void init(Application application) {
        DyApiImpl.getDyApi().init(application);
    }

    public void onCreate(Activity activity) {
        DyApiImpl.getDyApi().onCreate(activity);
    }

    public void login(Activity activity, boolean isLandscape, final DyLoginCallback callback) {
    }

    public interface DyLoginCallback {
        void callback(int code, String message);
    }
}
