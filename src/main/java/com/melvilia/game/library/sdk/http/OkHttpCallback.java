/*
 * Receives the outcome of an OkRequest call; one of the two methods reports each request's result
 * on the main thread.
 */
package com.melvilia.game.library.sdk.http;

/**
 * Result of an OkRequest. CallbackImpl calls it on the main thread: onSuccess with the reply
 * text, onFailure with a code (the HTTP status, the reply's code, or 800/801/900/1001) and a
 * message.
 */
public interface OkHttpCallback {

    void onSuccess(String result);

    void onFailure(String code, String msg);
}
