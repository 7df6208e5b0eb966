/*
 * Chooses the redirect target by pointing the original RequestParams at the Location response
 * header, trying "Location" first and then "location". If neither header is present, the same
 * params object comes back with its original URI.
 */
package com.melvilia.gamesdk.http;

import android.text.TextUtils;

import com.melvilia.gamesdk.core.http.xutils.http.RequestParams;
import com.melvilia.gamesdk.core.http.xutils.http.app.RedirectHandler;
import com.melvilia.gamesdk.core.http.xutils.http.request.UriRequest;

public class LocationRedirectHandler implements RedirectHandler {

    @Override
    public RequestParams getRedirectParams(UriRequest request) {
        RequestParams params = request.getParams();
        String location = request.getResponseHeader("Location");
        if (TextUtils.isEmpty(location)) {
            location = request.getResponseHeader("location");
        }

        if (!TextUtils.isEmpty(location)) {
            params.setUri(location);
        }

        return params;
    }
}
