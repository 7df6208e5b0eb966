/*
 * Stand-in for the xUtils library: asked on a 3xx response for the params of the next request.
 */
package com.melvilia.gamesdk.core.http.xutils.http.app;

import com.melvilia.gamesdk.core.http.xutils.http.RequestParams;
import com.melvilia.gamesdk.core.http.xutils.http.request.UriRequest;

public interface RedirectHandler {

    RequestParams getRedirectParams(UriRequest request);
}
