/*
 * Starts both SDK layers when the process starts: DyLib with the app id, key and channel, then
 * DyApiImpl, so both are ready before ExampleActivity calls into them.
 */
package com.melvilia.example;

import android.app.Application;

import com.melvilia.game.library.open.DyLib;
import com.melvilia.gamesdk.openapi.DyApiImpl;

/**
 * 示例游戏的 Application：启动时初始化 SDK
 */
public class ExampleApplication extends Application {

    // 与清单 meta-data 中的一致
    private static final String APP_ID = "1001";
    private static final String APP_KEY = "example-app-key";
    private static final String CHANNEL = "example";

    @Override
    public void onCreate() {
        super.onCreate();
        DyLib.init(this, APP_ID, APP_KEY, CHANNEL);
        DyApiImpl.getDyApi().init(this);
    }
}
