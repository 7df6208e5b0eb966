/*
 * Holds the server's base address and the relative endpoint paths, and builds full request URLs
 * from them. buildUrl prefixes a path with the current baseUrl. joinUrl passes absolute http or
 * https addresses through unchanged, so the same client methods can also call outside hosts.
 */
package com.melvilia.gamesdk.http;

import android.text.TextUtils;



/**
 * Relative endpoint paths have no leading slash because they are appended directly to baseUrl,
 * which ends with one (BASE_URL unless a setting points it elsewhere).
 */
public class ApiUrls {

   public static final String BASE_URL = "https://api.gamesdk.example/";
    /**
     * Not final, so it can be changed at runtime. Every later buildUrl call reads the current
     * value, so changing it moves all relative endpoints to the new host.
     */
    public static String baseUrl = BASE_URL;

    public static final String AGREEMENT_PATH = "html/xieyi/";

    public static final String REGISTER = "member/reg";
    public static final String MOBILE_REGISTER = "member/mobilereg";
    public static final String WX_REGISTER = "member/wxreg";
    public static final String LOGIN = "member/login";
    public static final String IS_WX_BIND = "member/is_wx_bind";
    public static final String WX_BIND = "member/wx_bind";

    public static final String ACCESS_TOKEN = "games/access_token";


    public static final String SEND_CODE = "member/sendcode";

    public static final String ORDER_PLACE = "order/place";
    public static final String ORDER_PAY_STATE = "order/paystate";

    public static final String EQUIP = "member/equip";
    public static final String RETRIEVE_PASSWORD = "member/retriepasswd";
    public static final String PUT_LOG = "logapp/putlog";

    public static final String GLOBAL_CONF = "sys/globalconf";
    public static final String GAME_HANDLE = "member/gamehandle";
    public static final String MEMBER_INFO =  "member/info";
    public static final String STATISTIC_NUMS =   "member/get_statistic_nums";
    public static final String POPUP_RECOMMEND =   "games/popup_recommend";
    public static final String PAY_COUPONS =  "member/pay_coupons";
    public static final String PAY_COUPON_OPTIMAL =  "member/pay_coupon_optimal";
    public static final String CERTIF = "member/certif";
    public static final String PLAY_HEART = "games/play_heart";
    public static final String REAL_VERIFY = "order/real_verify";
    public static final String PAY_TYPE = "member/pay_type";
    public static final String LOGIN_LOG = "member/login_log";

    public static String buildUrl(String url) {
        return joinUrl(baseUrl, url);
    }

    public static String joinUrl(String base, String path) {
        // A null or empty path is returned as it is, without the base.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }

        return base + path;
    }
}
