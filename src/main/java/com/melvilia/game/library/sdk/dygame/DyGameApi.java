/*
 * Forwards initialisation, activity creation and login to the shared object from
 * DyApiImpl.getDyApi(), and narrows the login outcome to a single int-and-String callback. login
 * first sets the screen orientation, then registers the result listener, and only then starts the
 * login, so both are in place before the login call runs.
 */
package com.melvilia.game.library.sdk.dygame;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.util.ErrorCodeMapper;

/**
 * 授权登录、游戏联运sdk接口
 */
public class DyGameApi {

    public void init(Application application) {
        DyApiImpl.getDyApi().init(application);
    }

    public void onCreate(Activity activity) {
        DyApiImpl.getDyApi().onCreate(activity);
    }

    /**
     * Reports a login success as code 0 with the result json, a failure with its code and message.
     */
    public void login(Activity activity, boolean isLandscape, final DyLoginCallback callback) {
        DyApiImpl.getDyApi().setScreenOrientation(isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
        DyApiImpl.getDyApi().setOnLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String result) {
                callback.callback(0, result);
            }

            @Override
            public void onLoginFailure(String code, String message) {
                callback.callback(ErrorCodeMapper.toInt(code), message);
            }

            // Logout events are dropped, so DyLoginCallback never hears of them.
            @Override
            public void onLogout() {
            }
        });
        DyApiImpl.getDyApi().login(activity, false);
    }

    public interface DyLoginCallback {
        void callback(int code, String message);
    }
}
