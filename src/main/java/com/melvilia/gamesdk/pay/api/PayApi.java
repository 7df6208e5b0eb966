/*
 * Each method fills a new HashMap with string values and posts it once with HttpClient.post to one
 * ApiUrls address. The response goes untouched to the caller's callback. The class holds no state,
 * so a new instance can be made for each call, as CouponDialog does. Numbers go through
 * String.valueOf, while strings from DyPayInfo are put in as they are.
 */
package com.melvilia.gamesdk.pay.api;

import android.text.TextUtils;

import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each method builds a string parameter map for one pay endpoint and leaves the response to the
 * given callback. Amounts are in cents.
 */
public final class PayApi {

    /**
     * 平台币、专用币余额
     */
    public void queryBalance(long amount, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A long becomes plain decimal digits: an amount of 600 is sent as "600".
        params.put("amount", String.valueOf(amount));
        HttpClient.post(params, ApiUrls.PAY_TYPE, callback);
    }

    /**
     * The real-name and limit check before paying. A success code lets the payment go on; any
     * other code carries the server's reason.
     */
    public void verifyRealNameForPay(long amount, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        HttpClient.post(params, ApiUrls.REAL_VERIFY, callback);
    }

    /**
     * Places an order. couponIds may be null (no coupon); they are sent joined by ",".
     */
    public void createOrder(PAY_TYPE payType, DyPayInfo payInfo, List<String> couponIds, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pay_type", payType.name().toLowerCase(Locale.US));
        params.put("amount", String.valueOf(payInfo.getAmount()));
        params.put("game_order_id", payInfo.getGameOrderId());
        params.put("product_id", payInfo.getProductId());
        params.put("product_intro", payInfo.getProductIntroWithAppName());
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("role_level", String.valueOf(payInfo.getRoleLevel()));
        params.put("zone_id", payInfo.getZoneId());
        params.put("zone_name", payInfo.getZoneName());
        params.put("vip", String.valueOf(payInfo.getVip()));
        params.put("power", String.valueOf(payInfo.getPower()));
        params.put("turn", String.valueOf(payInfo.getTurn()));
        // HashMap accepts null values, so a null getter result is stored as null. Only coupon_ids
        // is replaced when null.
        params.put("extra", payInfo.getExtra());
        // For example, ["12","15"] becomes "12,15". A null list gives "", and so does an empty
        // list through TextUtils.join.
        params.put("coupon_ids", couponIds == null ? "" : TextUtils.join(",", couponIds));
        HttpClient.post(params, ApiUrls.ORDER_PLACE, callback);
    }

    /**
     * 查询订单支付状态
     */
    public void queryOrder(String orderId, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The endpoint takes the order id under the key order_num.
        params.put("order_num", orderId);
        HttpClient.post(params, ApiUrls.ORDER_PAY_STATE, callback);
    }

    /**
     * 最优优惠券（以及余额）
     */
    public void queryCoupons(long amount, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        HttpClient.post(params, ApiUrls.PAY_COUPON_OPTIMAL, callback);
    }

    /**
     * 本次充值可用的优惠券列表
     */
    public void queryCouponList(long amount, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        HttpClient.post(params, ApiUrls.PAY_COUPONS, callback);
    }
}
