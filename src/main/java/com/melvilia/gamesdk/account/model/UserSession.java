/*
 * Holds the signed-in user's state in one process-wide instance that the API and security classes
 * read for userKey, gameId and accessToken. restoreFromLoginJson fills it from a login response,
 * and clearSession empties it. Login and register calls clear it before sending, so a later
 * response is what restores it. Being logged in means only that userKey is non-empty.
 */
package com.melvilia.gamesdk.account.model;

import android.text.TextUtils;

import com.melvilia.gamesdk.util.JsonUtils;

import org.json.JSONObject;

public final class UserSession {

    /**
     * Created lazily by getInstance and never replaced afterwards, so all callers share the same
     * fields.
     */
    private static UserSession instance;

    private String userKey;
    private String username;
    private String mobile;
    private String password;
    private int certif;
    private String gameId;
    private String accessToken;
    private String boxUrl;
    private String loginType;
    private String avatar;
    private int age;
    private String nickname;
    private int sex;
    private int floatBall;
    private String openId;

    private int floatStyle;

    private String appKey;

    private int themeType;

    private UserSession() {
    }

    /**
     * Returns the existing instance after the first call creates it.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * An empty string counts as logged out, just like null. This matters because
     * restoreFromLoginJson stores "" when the response has no userId.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userKey);
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCertif() {
        return certif;
    }

    public void setCertif(int certif) {
        this.certif = certif;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBoxUrl() {
        return boxUrl;
    }

    public void setBoxUrl(String boxUrl) {
        this.boxUrl = boxUrl;
    }

    /**
     * A null or empty loginType reads as "0", the same value clearSession stores.
     */
    public String getLoginType() {
        return TextUtils.isEmpty(loginType) ? "0" : loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public int getFloatBall() {
        return floatBall;
    }

    public void setFloatBall(int floatBall) {
        this.floatBall = floatBall;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getFloatStyle() {
        return floatStyle;
    }

    public void setFloatStyle(int floatStyle) {
        this.floatStyle = floatStyle;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    /**
     * Clears first, so fields the response lacks do not keep values from an earlier user. Missing
     * string keys become "" through optString, and missing numbers become 0 through optInt. So
     * when userId is absent, userKey is "" rather than null and isLoggedIn stays false. appKey is
     * not restored here and stays null.
     */
    public void restoreFromLoginJson(String json, String password, String loginType) {
        clearSession();
        JSONObject data = JsonUtils.getDataObject(json);
        // The response's userId becomes userKey, the value the API classes later send as userKey
        // and uid.
        this.setUserKey(data.optString("userId"));
        this.setUsername(data.optString("username"));
        this.setMobile(data.optString("mobile"));
        this.setCertif(data.optInt("certif"));
        this.setAccessToken(data.optString("access_token"));
        this.setGameId(data.optString("game_id"));
        this.setBoxUrl(data.optString("box_url"));
        this.setAge(data.optInt("age"));
        this.setAvatar(data.optString("avatar"));
        this.setNickname(data.optString("nickname"));
        this.setSex(data.optInt("sex"));
        this.setFloatBall(data.optInt("float_ball"));
        this.setOpenId(data.optString("openid"));
        this.setFloatStyle(data.optInt("float_style"));
        this.setThemeType(data.optInt("theme_type"));
        // password and loginType come from the caller, not from the JSON response.
        this.setPassword(password);
        this.setLoginType(loginType);
    }

    @Override
    public String toString() {
        return "username = " + username
                + " phoneNum = " + mobile
                + " password = " + password;
    }

    /**
     * Both conditions must hold: certif 1 with age 17 gives false, and certif 0 with age 30 gives
     * false too. After clearSession both values are 0, so the result is false.
     */
    public boolean isAdult() {
        return this.certif == 1 && this.age >= 18;
    }

    /**
     * Identical to clearSession; no server request is made here.
     */
    public void logout() {
        clearSession();
    }

    // 悬浮球样式和皮肤类型不在此清除
    public void clearSession() {
        // appKey is reset here as well, and loginType becomes "0" rather than null.
        this.userKey = null;
        this.username = null;
        this.password = null;
        this.mobile = null;
        this.certif = 0;
        this.gameId = null;
        this.accessToken = null;
        this.boxUrl = null;
        this.loginType = "0";
        this.avatar = null;
        this.age = 0;
        this.nickname = null;
        this.sex = 0;
        this.floatBall = 0;
        this.openId = null;
        this.appKey = null;
    }

    /**
     * FLAG_ZERO has the same value that clearSession writes into loginType.
     */
    public static final String FLAG_ZERO = "0";
    public static final String FLAG_ONE = "1";
    public static final String FLAG_TWO = "2";
    public static final String FLAG_THREE = "3";
}
