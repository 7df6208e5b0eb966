/*
 * Passes each of the request library's four CommonCallback<String> events on to a ResultCallback
 * unchanged, in the order the library delivers them. The wrapped callback is fixed at
 * construction.
 */
package com.melvilia.gamesdk.http;

import com.melvilia.gamesdk.core.http.xutils.common.Callback;

/**
 * Hands the String results of a request to a ResultCallback, one call for each.
 */
public class CallbackAdapter implements Callback.CommonCallback<String> {

    private final ResultCallback callback;

    public CallbackAdapter(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The field is a raw ResultCallback, so passing it the String is an unchecked call; this
     * annotation silences that warning.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(String result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        callback.onError(ex, isOnCallback);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        callback.onCancelled(cex);
    }

    @Override
    public void onFinished() {
        callback.onFinished();
    }
}
