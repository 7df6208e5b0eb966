/*
 * The payment methods; PayApi sends the constant's lowercased name as pay_type.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 支付方式：支付宝、微信、专用币、平台币
 */
public enum PAY_TYPE {
    ALIPAY,
    WEIXIN,
    SPECIAL,
    PLATFORM
}
