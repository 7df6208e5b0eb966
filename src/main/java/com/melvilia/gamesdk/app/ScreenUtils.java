/*
 * Reads the width and height in pixels from the resources of the application in ApplicationHolder,
 * so it works only after ApplicationHolder.init. The values follow the current orientation.
 */
package com.melvilia.gamesdk.app;

import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类，取应用当前显示的宽高（像素）
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return displayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics().heightPixels;
    }

    private static DisplayMetrics displayMetrics() {
        return ApplicationHolder.getApplication().getResources().getDisplayMetrics();
    }
}
