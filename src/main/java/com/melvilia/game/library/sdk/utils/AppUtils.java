/*
 * Reads the debuggable flag from the context that OpenApi stores, so it works only after
 * OpenApi.init. The flag comes from the installed package's manifest.
 */
package com.melvilia.game.library.sdk.utils;

import android.content.pm.ApplicationInfo;

import com.melvilia.game.library.sdk.OpenApi;

public class AppUtils {

    /**
     * Whether this is a debug build: the debuggable flag of the application stored by OpenApi.init.
     */
    public static boolean isAppDebug() {
        ApplicationInfo info = OpenApi.getInstance().getContext().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
