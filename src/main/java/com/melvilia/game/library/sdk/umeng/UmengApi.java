package com.melvilia.game.library.sdk.umeng;

/**
 * 友盟统计接口。OpenApi creates one per process; no member is called on it yet.
 */
public class UmengApi {
}
