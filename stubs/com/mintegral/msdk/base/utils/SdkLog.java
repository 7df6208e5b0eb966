// Stand-in for the Mintegral ad SDK's SdkLog: writes to the Android log.
package com.mintegral.msdk.base.utils;

import android.util.Log;

public final class SdkLog {

    private SdkLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
