package com.melvilia.gamesdk.http;

import com.melvilia.gamesdk.core.http.xutils.common.Callback;

/**
 * Base for request callbacks: subclasses must handle success and error, while finish and cancel do
 * nothing unless overridden.
 */
public abstract class ResultCallback<T> implements Callback.CommonCallback<T> {


    @Override
    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(Throwable ex, boolean isOnCallback) ;

    @Override
    public void onFinished() {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }
}
