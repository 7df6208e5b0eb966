/*
 * Stand-in for the xUtils library: a request that has got its response, as a RedirectHandler sees
 * it.
 */
package com.melvilia.gamesdk.core.http.xutils.http.request;

import com.melvilia.gamesdk.core.http.xutils.http.RequestParams;

import java.net.HttpURLConnection;

public class UriRequest {

    private final RequestParams params;
    private final HttpURLConnection connection;

    public UriRequest(RequestParams params, HttpURLConnection connection) {
        this.params = params;
        this.connection = connection;
    }

    public RequestParams getParams() {
        return params;
    }

    public String getResponseHeader(String name) {
        return connection.getHeaderField(name);
    }
}
