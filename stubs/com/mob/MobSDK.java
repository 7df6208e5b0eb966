/*
 * Stand-in for the Mob SDK's MobSDK: keeps the context the Mob stand-ins work in.
 */
package com.mob;

import android.content.Context;

import com.melvilia.gamesdk.app.ApplicationHolder;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The context given to init, or the process Application when init has not been called.
     */
    public static Context getContext() {
        if (context != null) {
            return context;
        }
        return ApplicationHolder.getApplication();
    }
}
