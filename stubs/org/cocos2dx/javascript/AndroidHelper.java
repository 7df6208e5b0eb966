// Stand-in for the Cocos game's own AndroidHelper (org.cocos2dx.javascript), the host of
// TalkingDataHelp: a static holder of the context the game sets.
package org.cocos2dx.javascript;

import android.content.Context;

public final class AndroidHelper {

    private static Context context;

    private AndroidHelper() {
    }

    /**
     * Set by the game, normally from its activity's onCreate.
     */
    public static void setContext(Context context) {
        AndroidHelper.context = context;
    }

    /**
     * The context last set, or null before the game set one.
     */
    public static Context getContext() {
        return context;
    }
}
