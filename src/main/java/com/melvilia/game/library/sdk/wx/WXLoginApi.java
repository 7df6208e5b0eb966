package com.melvilia.game.library.sdk.wx;

/**
 * WeChat login API. OpenApi creates one per process; no member is called on it yet.
 */
public class WXLoginApi {
}
