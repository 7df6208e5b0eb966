package com.melvilia.game.library.sdk.wx;

/**
 * 微信登录接口。OpenApi creates one per process; no member is called on it yet.
 */
public class WXLoginApi {
}
