/*
 * Stand-in for the xUtils library (shaded into this package): the entry point. Ext.init has
 * nothing to set up; http() hands out the one HTTP client.
 */
package com.melvilia.gamesdk.core.http.xutils;

import android.app.Application;

import com.melvilia.gamesdk.core.http.xutils.http.HttpManager;

public final class x {

    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {

        public static void init(Application application) {
        }
    }
}
