/*
 * Sends form POSTs through one OkHttpClient shared by all calls. post returns at once, and the
 * outcome later reaches the given OkHttpCallback through CallbackImpl.
 */
package com.melvilia.game.library.sdk.http;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp requests. Every request runs on OkHttp's own threads and answers through CallbackImpl.
 */
public class OkRequest {

    /**
     * A single client for the process lets all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Form POST: params are sent form-encoded to url.
     */
    public static void post(Map<String, String> params, String url, OkHttpCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Entries are added in the map's iteration order; an empty map still sends a POST with an
        // empty form body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new CallbackImpl(callback));
    }
}
