/*
 * Stand-in for the xUtils library: a response whose status is not 2xx (or a 3xx that could not be
 * followed). The message is the server's status text.
 */
package com.melvilia.gamesdk.core.http.xutils.ex;

public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
