/*
 * Names the configuration keys for the SDK app id, app key and game type, plus the WeChat app id
 * and app key.
 */
package com.melvilia.gamesdk.core;

/** SDK配置键名 */
public class MetaKeys {
    public static String appIdKey = "MELVILIA_GAME_SDK_APPID";
    public static String appKeyKey = "MELVILIA_GAME_SDK_APPKEY";
    public static String gameTypeKey = "MELVILIA_GAME_TYPE";

    //微信配置
    public static String weixinAppIdKey = "MELVILIA_GAME_WEIXIN_APPID";
    public static String weixinAppKeyKey = "MELVILIA_GAME_WEIXIN_APPKEY";

}
