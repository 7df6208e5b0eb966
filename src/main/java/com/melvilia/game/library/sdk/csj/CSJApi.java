package com.melvilia.game.library.sdk.csj;

/**
 * 穿山甲广告接口。OpenApi creates one per process; no member is called on it yet.
 */
public class CSJApi {
}
