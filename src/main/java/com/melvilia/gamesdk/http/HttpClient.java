/*
 * Builds SDK HTTP requests and sends them through the x.http() client, always bypassing any system
 * proxy. Each call resolves the path with ApiUrls.buildUrl and sets up a fresh RequestParams. The
 * request is then handed to the client, with the caller's ResultCallback wrapped in a
 * CallbackAdapter. The signed variants go through addCommonParams, which uses CommonParams and the
 * inherited sign method. init passes the Application to x.Ext.init.
 */
package com.melvilia.gamesdk.http;

import android.app.Application;
import android.text.TextUtils;

import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.core.http.xutils.common.Callback;
import com.melvilia.gamesdk.core.http.xutils.http.HttpMethod;
import com.melvilia.gamesdk.core.http.xutils.http.RequestParams;
import com.melvilia.gamesdk.core.http.xutils.x;
import com.melvilia.gamesdk.util.LogUtils;
import com.melvilia.gamesdk.util.crypto.RequestSigner;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * get and post attach the signed headInfo header and the signed "params" body. getWithParams and
 * postJson send the given map without either.
 */
public class HttpClient  extends RequestSigner {

    public static void init(Application application) {
        x.Ext.init(application);
    }


    public static Callback.Cancelable get(Map<String, String> params, String url, ResultCallback callback) {
        RequestParams param = new RequestParams();
        String requestUrl = ApiUrls.buildUrl(url);
        // NO_PROXY makes the connection go direct even when the device has a proxy configured.
        param.setProxy(Proxy.NO_PROXY);
        // Redirects go to the Location header's address through LocationRedirectHandler.
        param.setRedirectHandler(new LocationRedirectHandler());
        param.setUri(requestUrl);

        addCommonParams(params, param);

        if (param.getHeaders() != null) {
            LogUtils.log("json", "请求地址 = " + requestUrl + " **** " + "请求传参 header = " + param.getHeaders().toString());
        }

        LogUtils.log("json", "请求地址 = " + requestUrl + " **** " + "请求传参 = " + param.toString());
        // The returned Cancelable lets the caller abort the request.
        return x.http().get(param, new CallbackAdapter(callback));

    }

    public static Callback.Cancelable getWithParams(Map<String, String> params, String url, ResultCallback callback) {
        RequestParams param = new RequestParams();
        String requestUrl = ApiUrls.buildUrl(url);
        param.setProxy(Proxy.NO_PROXY);
        // Unlike get, no redirect handler is set here, and entries are copied exactly as given.
        param.setUri(requestUrl);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                param.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }

        return x.http().get(param, new CallbackAdapter(callback));
    }


    public static Callback.Cancelable postJson(Map<String, String> params, String url, ResultCallback callback) {

        RequestParams param = new RequestParams();
        param.setProxy(Proxy.NO_PROXY);
        param.setRedirectHandler(new LocationRedirectHandler());
        String requestUrl = ApiUrls.buildUrl(url);
        param.setUri(requestUrl);

        param.setMethod(HttpMethod.POST);

        if (params != null) {
            try {
                // The map becomes the JSON body, e.g. {"code":"x"}. If conversion fails, the error
                // is printed and the POST is sent with no body content.
                param.setAsJsonContent(true);
                JSONObject json = new JSONObject(params);
                param.setBodyContent(json.toString());
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        return x.http().post(param, new CallbackAdapter(callback));
    }


    /**
     * Null params means only the headInfo header is added, with no "params" body.
     */
    public static Callback.Cancelable get(String url, ResultCallback callback) {
        return get(null, url, callback);
    }



    public static Callback.Cancelable post(Map<String, String> params, String url, ResultCallback callback) {

        RequestParams param = new RequestParams();
        param.setProxy(Proxy.NO_PROXY);

        param.setRedirectHandler(new LocationRedirectHandler());
        String requestUrl = ApiUrls.buildUrl(url);
        param.setUri(requestUrl);
        param.setMethod(HttpMethod.POST);

        // addCommonParams changes the caller's map: it adds uuidx, access_token when one exists,
        // and whatever sign writes. A map reused across calls therefore carries those keys along.
        addCommonParams(params, param);

        if (param.getHeaders() != null) {
            LogUtils.log("json", "请求地址 = " + requestUrl + " **** " + "请求传参 header = " + param.getHeaders().toString());
        }
        LogUtils.log("json", "请求地址 = " + requestUrl + " **** " + "请求传参 = " + param.toString());
        return x.http().post(param, new CallbackAdapter(callback));
    }

    public static Callback.Cancelable post( String url, ResultCallback callback) {
        return post(null, url, callback);
    }

    // Adds the signed common header and signs the request parameters
    private static void addCommonParams(Map<String, String> params, RequestParams param) {
        if (param != null) {
            try {
                // A copy, so that uuidx and signing never write into the shared CommonParams map.
                Map<String, String> headerMap = new HashMap<>();
                headerMap.putAll(CommonParams.buildCommonParams());
                headerMap.put("uuidx", generateUuid());
                sign(headerMap, "SIGN_KEY_PLACEHOLDER");
                LogUtils.log("json", "请求地址 = **** " + "请求传参 header = " + headerMap.toString());
                JSONObject jsonObject = new JSONObject(headerMap);
                JSONObject reqContent = new JSONObject();
                // The signed map is serialized twice: as a JSON string inside a "content" field,
                // e.g. {"content":"{\"os\":\"Android\",...}"}.
                reqContent.put("content", jsonObject.toString());
                param.addHeader("headInfo", reqContent.toString());
            } catch (Exception e) {
                // Any failure while building the header is printed, and the request continues
                // without headInfo.
                e.printStackTrace();
            }
        }
        if (params != null) {

            // The body gets its own uuidx, separate from the one in the header.
            params.put("uuidx", generateUuid());
            String token = UserSession.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("access_token", token);
            }
            // Signing runs after uuidx and the token are added, so sign sees the final body
            // entries.
            sign(params, "SIGN_KEY_PLACEHOLDER");
        }


        if (params != null && param != null) {
            try {
                JSONObject json = new JSONObject(params);
                // Only the logged copy drops access_token. The JSON that is sent still contains
                // it.
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("access_token");
                LogUtils.log("json", "请求地址 明文 = " + loggedParams.toString());
                param.addBodyParameter("params", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static String generateUuid(){
        try {
            // A random UUID without hyphens, 32 hex characters. If that fails, the current time in
            // milliseconds is used as the string.
            return UUID.randomUUID().toString().replaceAll("-", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis() + "";
    }

}
