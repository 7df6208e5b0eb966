package com.melvilia.gamesdk.core.http.xutils.http;

/**
 * Stand-in for the xUtils library: the request methods used here.
 */
public enum HttpMethod {
    GET,
    POST
}
