/*
 * Stand-in for the xUtils library: what one request sends. Body parameters go into the query
 * string of a GET and into a form-encoded body of a POST; a body content is sent as it is.
 */
package com.melvilia.gamesdk.core.http.xutils.http;

import com.melvilia.gamesdk.core.http.xutils.http.app.RedirectHandler;

import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private String uri;
    private HttpMethod method = HttpMethod.GET;
    private Proxy proxy;
    private RedirectHandler redirectHandler;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private boolean asJsonContent;
    private String bodyContent;

    public RequestParams() {
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A repeated name replaces the earlier value in this stub's map, whereas xUtils keeps every
     * added pair, so one name can be sent more than once.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    HttpMethod getMethod() {
        return method;
    }

    Proxy getProxy() {
        return proxy;
    }

    RedirectHandler getRedirectHandler() {
        return redirectHandler;
    }

    boolean isAsJsonContent() {
        return asJsonContent;
    }

    String getBodyContent() {
        return bodyContent;
    }

    // name=value pairs joined by '&', both URL-encoded as UTF-8; "" when there are none
    String encodeBodyParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    // The URL a GET goes to: the uri with the body parameters added to its query
    String buildGetUrl() {
        String query = encodeBodyParams();
        if (query.length() == 0) {
            return uri;
        }
        return uri + (uri.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    @Override
    public String toString() {
        String query = encodeBodyParams();
        StringBuilder sb = new StringBuilder(String.valueOf(uri));
        if (query.length() > 0) {
            sb.append(uri != null && uri.indexOf('?') >= 0 ? "&" : "?").append(query);
        }
        if (bodyContent != null) {
            sb.append(' ').append(bodyContent);
        }
        return sb.toString();
    }
}
