/*
 * Holds a WeChat user profile as plain string fields and builds one from the JSON body returned by
 * the userinfo request. fromJson copies each field by its JSON key, with headimgurl going to
 * headImgUrl and unionid to unionId. It returns null when the text is not a JSON object.
 */
package com.melvilia.gamesdk.wx;

import org.json.JSONObject;

public class WxUserInfo {

    private String openid;

    private String nickname;

    /**
     * Kept as a string; optString turns a number into its text, so 1 becomes "1".
     */
    private String sex;
    private String language;
    private String city;
    private String province;

    private String country;

    private String headImgUrl;


    /**
     * Filled from the "unionid" key, and empty when the response has no such key.
     */
    private String unionId;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * optString gives "" for a missing key, so absent fields become empty strings rather than
     * null. Invalid JSON is printed and yields null, so callers need a null check.
     */
    public static WxUserInfo fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String openid = jsonObject.optString("openid");
            String nickname = jsonObject.optString("nickname");
            String sex = jsonObject.optString("sex");
            String language = jsonObject.optString("language");
            String city = jsonObject.optString("city");
            String province = jsonObject.optString("province");
            String country = jsonObject.optString("country");
            String url = jsonObject.optString("headimgurl");
            String unionid = jsonObject.optString("unionid");
            WxUserInfo user = new WxUserInfo();
            user.setOpenid(openid);
            user.setNickname(nickname);
            user.setSex(sex);
            user.setLanguage(language);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(url);
            user.setUnionId(unionid);
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
