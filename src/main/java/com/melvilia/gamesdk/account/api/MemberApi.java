/*
 * Builds request parameters for account operations and sends each one through HttpClient to a
 * fixed ApiUrls endpoint. These operations are login, registration, verification codes, password
 * reset, real-name submission, role upload, and WeChat registration or binding. Every method
 * except uploadRoleInfo hands the caller's ResultCallback straight to HttpClient, so responses
 * reach the caller without being parsed here. Each login and register method first clears the
 * shared UserSession, so the session is empty while that request is pending. The other methods
 * read userKey, gameId or accessToken from that same session, so they need an earlier login to
 * have filled it.
 */
package com.melvilia.gamesdk.account.api;

import android.text.TextUtils;
import android.util.Log;

import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.core.http.xutils.common.Callback;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.wx.WxUserInfo;

import java.util.HashMap;
import java.util.Map;

public final class MemberApi {

    /**
     * Shares the LOGIN endpoint with loginByAccount and loginByMob; only the action value
     * ("mobile", "account" or "mob") and the credential fields tell the three apart.
     */
    public void loginByMobile(String phone, String verifyCode, ResultCallback callback) {
        // Clearing before the request means isLoggedIn reads false from here until something
        // restores the session from a response, even if this login fails.
        UserSession.getInstance().clearSession();
        Map<String, String> params = new HashMap<>();
        params.put("action", "mobile");
        params.put("mobile", phone);
        params.put("verifyCode", verifyCode);
        HttpClient.post(params, ApiUrls.LOGIN, callback);
    }

    /**
     * Unlike the other login methods, it returns the Cancelable from HttpClient.post, so the
     * caller can abort the request.
     */
    public Callback.Cancelable loginByAccount(String username, String password, ResultCallback callback) {
        UserSession.getInstance().clearSession();
        Map<String, String> params = new HashMap<>();
        params.put("action", "account");
        params.put("username", username);
        params.put("passwd", password);
        return HttpClient.post(params, ApiUrls.LOGIN, callback);
    }

    /**
     * Sends no action field, unlike the login calls; it differs from registerByMobile only in
     * endpoint and fields.
     */
    public void registerByUsername(String username, String password, ResultCallback callback) {
        UserSession.getInstance().clearSession();
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("passwd", password);
        HttpClient.post(params, ApiUrls.REGISTER, callback);
    }

    public void registerByMobile(String phone, String verifyCode, String password, ResultCallback callback) {
        UserSession.getInstance().clearSession();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("verifyCode", verifyCode);
        params.put("passwd", password);
        HttpClient.post(params, ApiUrls.MOBILE_REGISTER, callback);
    }

    public void loginByMob(String mobNum, String mobType, ResultCallback callback) {
        UserSession.getInstance().clearSession();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobNum);
        params.put("action", "mob");
        // mob_type is left out entirely when mobType is null or empty, rather than being sent as
        // an empty value.
        if (!TextUtils.isEmpty(mobType)) {
            params.put("mob_type", mobType);
        }
        HttpClient.post(params, ApiUrls.LOGIN, callback);
    }

    /**
     * Does not touch the session, so a code can be requested while logged in; scene is passed
     * through unchanged.
     */
    public void sendVerifyCode(String scene, String mobNum, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("scene", scene);
        params.put("mobile", mobNum);
        HttpClient.post(params, ApiUrls.SEND_CODE, callback);
    }

    /**
     * Keeps the current session; the new password goes in the same passwd field that the login and
     * register calls use.
     */
    public void resetPassword(String mobNum, String verifyCode, String newPass, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobNum);
        params.put("verifyCode", verifyCode);
        params.put("passwd", newPass);
        HttpClient.post(params, ApiUrls.RETRIEVE_PASSWORD, callback);
    }

    /**
     * The caller's map is posted as the whole request with nothing added, and a null map is
     * ignored. No callback reaches the caller: success and failure are only written to the log
     * under the dysdk tag.
     */
    public void uploadRoleInfo(Map<String, String> roleInfo) {
        if (roleInfo == null) {
            return;
        }
        HttpClient.post(roleInfo, ApiUrls.GAME_HANDLE, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logResult(result);
            }

            public void logResult(String result) {
                Log.i("dysdk", "upload role =" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // ex is checked for null before its message is read, so a null throwable logs
                // nothing.
                if (ex != null) {
                    Log.i("dysdk", "upload role =" + ex.getMessage());
                }
            }
        });
    }

    /**
     * Uses GET and sends game_id from the session, which is null after clearSession or before any
     * login fills it.
     */
    public void fetchPopupRecommend(ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", UserSession.getInstance().getGameId());
        HttpClient.get(params, ApiUrls.POPUP_RECOMMEND, callback);
    }

    public void submitRealName(String name, String idCard, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userKey", UserSession.getInstance().getUserKey());
        params.put("name", name);
        // The ID card number travels under the key authCode.
        params.put("authCode", idCard);
        HttpClient.post(params, ApiUrls.CERTIF, callback);
    }

    /**
     * Takes the token as an argument rather than from the session, so it can query with a token
     * that is not yet stored; app_id comes from AppIdentity.
     */
    public Callback.Cancelable fetchUserInfo(String accessToken, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("app_id", AppIdentity.getAppId());
        return HttpClient.get(params, ApiUrls.MEMBER_INFO, callback);
    }

    public void fetchCurrentUserInfo(ResultCallback<String> callback) {
        // Passes whatever token the session holds, which is null when no login has restored one.
        fetchUserInfo(UserSession.getInstance().getAccessToken(), callback);
    }

    /**
     * wxUserInfo must be non-null, since its getters are called without a check. Sends the same
     * nine profile fields as bindWx, plus wx_source "1" and no userKey.
     */
    public void wxRegister(WxUserInfo wxUserInfo, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", wxUserInfo.getOpenid());
        params.put("nickname", wxUserInfo.getNickname());
        params.put("sex", wxUserInfo.getSex());
        params.put("language", wxUserInfo.getLanguage());
        params.put("city", wxUserInfo.getCity());
        params.put("province", wxUserInfo.getProvince());
        params.put("country", wxUserInfo.getCountry());
        params.put("avatar", wxUserInfo.getHeadImgUrl());
        params.put("unionid", wxUserInfo.getUnionId());
        params.put("wx_source", "1");
        HttpClient.post(params, ApiUrls.WX_REGISTER, callback);
    }

    public void bindWx(WxUserInfo wxUserInfo, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", wxUserInfo.getOpenid());
        params.put("nickname", wxUserInfo.getNickname());
        params.put("sex", wxUserInfo.getSex());
        params.put("language", wxUserInfo.getLanguage());
        params.put("city", wxUserInfo.getCity());
        params.put("province", wxUserInfo.getProvince());
        params.put("country", wxUserInfo.getCountry());
        params.put("avatar", wxUserInfo.getHeadImgUrl());
        params.put("unionid", wxUserInfo.getUnionId());
        // userKey ties this request to the signed-in account; it is the only field that wxRegister
        // does not send.
        params.put("userKey", UserSession.getInstance().getUserKey());
        HttpClient.post(params, ApiUrls.WX_BIND, callback);
    }

    public void checkWxBind(ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userKey", UserSession.getInstance().getUserKey());
        HttpClient.post(params, ApiUrls.IS_WX_BIND, callback);
    }
}
