/*
 * Runs the WeChat login. sendAuthRequest opens WeChat authorization. requestAccessToken takes an
 * authorization code and starts a chain of asynchronous requests: the code is exchanged for
 * tokens, checkAccessToken validates the token, refreshAccessToken runs when validation fails, and
 * fetchUserInfo loads the profile, caches it and reports it. Each step starts the next from inside
 * its own callback. Every failure, including a parse error, goes through notifyError to the single
 * stored listener. The singleton's context and listener are shared state that each new login
 * replaces.
 */
package com.melvilia.gamesdk.wx;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.ErrorCodeMapper;
import com.melvilia.gamesdk.util.LogUtils;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxLoginManager {

    /**
     * Created the first time getInstance is called.
     */
    private static WxLoginManager instance;
    /**
     * Set by the latest login, and used by fetchUserInfo to write preferences.
     */
    private Context context;

    /**
     * Built with the first context passed in and reused afterwards, even when a later call passes
     * another context.
     */
    private IWXAPI wxApi;
    private LoginListener listener;
    /**
     * 30 days in seconds: 30 * 24 * 3600 = 2592000.
     */
    private final long expireSeconds = 30 * 24 * 3600L;


    private WxLoginManager() {

    }

    public static WxLoginManager getInstance() {
        if (instance == null) {
            instance = new WxLoginManager();
        }
        return instance;
    }

    /**
     * login and sendAuthRequest both replace the stored context and listener, so an earlier listener stops
     * getting results.
     */
    public void login(Context context, LoginListener loginListener) {
        this.context = context;
        this.listener = loginListener;

        sendAuthRequest(context ,loginListener);

    }

    public IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, DyApiCore.getInstance().getWeiXinAppId(), false);
        }
        return wxApi;
    }

    public void sendAuthRequest(Context context, LoginListener loginListener) {
        this.context = context;
        this.listener = loginListener;
        final SendAuth.Req req = new SendAuth.Req();
        // Requested scopes and the fixed state "none" sent with the authorization request.
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        req.state = "none";
        getWxApi(context).sendReq(req);
    }

    /**
     * With an app key set, the code is exchanged directly with WeChat using appid, code and
     * secret. Otherwise only appid and code go to the SDK's ACCESS_TOKEN path, which buildUrl
     * prefixes with baseUrl. Both branches are parsed the same way.
     */
    public void requestAccessToken(String code) {
        Map<String, String> params = new HashMap<>();
        String tokenUrl ;

        if (!TextUtils.isEmpty(DyApiCore.getInstance().getWeiXinAppKey())){
            params.put("appid", DyApiCore.getInstance().getWeiXinAppId());
            params.put("code", code);
            params.put("secret", DyApiCore.getInstance().getWeiXinAppKey());
            params.put("grant_type", "authorization_code");
            tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
        }else {
            params.put("appid", DyApiCore.getInstance().getWeiXinAppId());
            params.put("code", code);
            tokenUrl = ApiUrls.ACCESS_TOKEN;
        }


        // The parameters go out unsigned, and an absolute WeChat URL passes through joinUrl
        // unchanged.
        HttpClient.getWithParams(params, tokenUrl, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notifyError(HttpErrorUtils.getErrorCode(ex), HttpErrorUtils.getErrorMessage(ex));
            }

            public void handleResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt gives 0 when errcode is missing, so a normal token response without
                    // that field counts as success.
                    int errcode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        // getString throws when a field is missing, which reports -6 from the
                        // catch. scope is read too, so a response without scope also fails.
                        String access_token = json.getString("access_token");
                        String openid = json.getString("openid");
                        String refresh_token = json.getString("refresh_token");
                        String scope = json.getString("scope");
                        LogUtils.log("json","result openid = "+openid);
                        checkAccessToken(access_token, openid, refresh_token);
                    } else {
                        notifyError(errcode + "", errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-6", "json解析错误");
                }
            }

        });
    }

    private void checkAccessToken(final String accessToken, final String openId, final String refreshToken) {

        Map<String, String> param = new HashMap<>();
        param.put("access_token", accessToken);
        param.put("openid", openId);
        HttpClient.getWithParams(param, "https://api.weixin.qq.com/sns/auth", new ResultCallback() {


            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notifyError(HttpErrorUtils.getErrorCode(ex), HttpErrorUtils.getErrorMessage(ex));
            }

            public void handleResponse(String body) {

                try {
                    JSONObject json = new JSONObject(body);
                    // getInt is strict: a body without errcode throws and reports -5 instead of
                    // counting as success.
                    int errcode = json.getInt("errcode");

                    if (errcode == 0) {
                        fetchUserInfo(accessToken, openId);

                    } else {
                        // Any non-zero errcode leads to a refresh using the refresh token from the
                        // exchange.
                        refreshAccessToken(refreshToken);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-5", "json解析错误");
                }
            }
        });
    }

    private void refreshAccessToken(String refreshToken) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", DyApiCore.getInstance().getWeiXinAppId());
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);

        HttpClient.getWithParams(params, "https://api.weixin.qq.com/sns/oauth2/refresh_token", new ResultCallback() {


            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notifyError(HttpErrorUtils.getErrorCode(ex), HttpErrorUtils.getErrorMessage(ex));
            }

            public void handleResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    int errcode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        String access_token = json.getString("access_token");
                        String openid = json.getString("openid");
                        LogUtils.log("json","result openid = "+openid);
                        // A refreshed token skips validation and goes straight to the profile
                        // request.
                        fetchUserInfo(access_token, openid);
                    } else {
                        notifyError(errcode + "", errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-4", "json解析错误");
                }
            }
        });
    }

    private void fetchUserInfo(final String accessToken, final String openId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);

        HttpClient.getWithParams(params, "https://api.weixin.qq.com/sns/userinfo", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notifyError(HttpErrorUtils.getErrorCode(ex), HttpErrorUtils.getErrorMessage(ex));
            }

            public void handleResponse(String body) {

                try {
                    JSONObject json = new JSONObject(body);
                    int errcode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        WxUserInfo userInfo = WxUserInfo.fromJson(body);
                        // The raw body is stored before the listener hears of success, using the
                        // context from the last login call.
                        PrefsUtils.putString(context ,PrefsUtils.KEY_WEI_XIN_JSON, body);
                        notifySuccess(userInfo);
                    } else {
                        notifyError(errcode + "", errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-3", "json解析错误");
                }
            }
        });
    }

    private void notifySuccess(WxUserInfo userInfo) {
        if (listener != null) {
            listener.onSuccess(userInfo);
        }
    }

    private void notifyError(String code, String msg) {
        if (listener != null) {
            // The string code, either an HttpErrorUtils code or a WeChat errcode, is converted by
            // ErrorCodeMapper.toInt.
            listener.onError(ErrorCodeMapper.toInt(code), msg);
        }
    }

    public interface LoginListener {
        public void onSuccess(WxUserInfo userInfo);

        public void onError(int code, String msg);

    }

    public LoginListener getListener() {
        return listener;
    }

    /**
     * Resets the last login time to 0 and the cached profile to an empty string. Only preferences
     * change; the listener and wxApi stay as they are.
     */
    public void clearLoginCache(Context context){
        PrefsUtils.putLong(context, PrefsUtils.KEY_LAST_LOGIN_TIME, 0L);
        PrefsUtils.putString(context ,PrefsUtils.KEY_WEI_XIN_JSON, "");
    }
}
