/*
 * Turns OkHttp results into OkHttpCallback calls that carry a string code and message, and hands
 * them to OkHttpCallback only on the main thread. onResponse sends non-2xx replies to failure with
 * the HTTP status, and for 2xx bodies lets JsonUtils choose success or failure. onFailure maps
 * network exceptions to codes 800, 801, 900 or 1001. Both paths end in the private onSuccess or
 * onFailure, which post to a main-looper Handler.
 */
package com.melvilia.game.library.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import com.melvilia.gamesdk.util.JsonUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class CallbackImpl implements Callback {

    /**
     * The field is read when each posted task runs, not when it is posted, so setting it to null
     * in between drops results still queued.
     */
    public OkHttpCallback callback;
    private Handler handler;

    public CallbackImpl(OkHttpCallback callback) {
        this.callback = callback;
        // Tying the Handler to the main looper moves every delivery onto the UI thread, whatever
        // thread OkHttp calls onFailure or onResponse on.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        try {
            HttpUrl url = call.request().url();
            Log.i("json__slt_onFailure", "请求地址返回：" + url + "  " + e.getMessage());
            // Code 800 comes from matching the message text and 801 from a socket timeout; any
            // other failure gives 900, with the message or, when there is none, the exception.
            if (e.getMessage() != null) {
                // The host check comes before the timeout check, so a timeout whose message
                // contains that text still reports 800.
                if (e.getMessage().contains("Unable to resolve host")) {
                    onFailure("800", "网络连接失败", "" + url);
                } else if (e instanceof SocketTimeoutException) {
                    onFailure("801", "连接超时", "" + url);
                } else {
                    onFailure("900", e.getMessage(), "" + url);
                }
            } else {
                onFailure("900", "" + e, "" + url);
            }
        } catch (Exception e1) {
            // Any exception while reading the URL or building the message reports 1001 with an
            // empty URL.
            onFailure("1001", "请求异常", "");
        }
    }

    @Override
    public void onResponse(Call call, final Response response) {
        if (!response.isSuccessful()) {
            Log.i("json__slt", " showRewardedVideo 请求地址返回 url = ");
            // For example, a 404 reply reports code "404" with its reason phrase as the message;
            // the response is closed here because its body is never read.
            this.onFailure("" + response.code(), response.message(), "" + call.request().url());
            response.close();
        } else {
            try {
                // string() reads the whole body and closes it; an IOException during the read goes
                // to onFailure(call, e) and is mapped like a network failure.
                String respStr = response.body().string();
                Log.i("json__slt", " showRewardedVideo 请求地址返回 url = " + call.request().url() + "  " + respStr);
                // A 2xx reply can still fail at application level. JsonUtils decides, and it
                // supplies that failure's code and message.
                if (JsonUtils.isSuccess(respStr)) {
                    this.onSuccess(respStr);
                } else {
                    this.onFailure(JsonUtils.getCode(respStr), JsonUtils.getMessage(respStr), "" + call.request().url());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("json__slt", " showRewardedVideo 请求地址返回：错误  " + e.getMessage());
                onFailure(call, e);
            }
        }
    }

    private void onSuccess(final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * The url is used only in the log line and is not passed to the caller.
     */
    private void onFailure(final String code, final String message, final String url) {
        handler.post(() -> {
            if (callback != null) {
                callback.onFailure(code, message);
                Log.i("json__slt", "请求地址:" + url + " " + message);
            }
        });
    }
}
