package com.melvilia.gamesdk.core.http.xutils.http.app;

import com.melvilia.gamesdk.core.http.xutils.http.RequestParams;
import com.melvilia.gamesdk.core.http.xutils.http.request.UriRequest;

/**
 * Stand-in for the xUtils library: asked on a 3xx response for the params of the next request.
 */
public interface RedirectHandler {

    RequestParams getRedirectParams(UriRequest request);
}
