package com.melvilia.game.library.sdk.common;

/**
 * 通用接口。OpenApi creates one per process; no member is called on it yet.
 */
public class CommonApi {
}
