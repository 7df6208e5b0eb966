package com.melvilia.game.library.sdk.umeng;

/**
 * Umeng analytics API. OpenApi creates one per process; no member is called on it yet.
 */
public class UmengApi {
}
