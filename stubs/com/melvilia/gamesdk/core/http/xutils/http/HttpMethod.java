/*
 * Stand-in for the xUtils library: the request methods used here.
 */
package com.melvilia.gamesdk.core.http.xutils.http;

public enum HttpMethod {
    GET,
    POST
}
