package com.melvilia.game.library.sdk.csj;

/**
 * CSJ ad API. OpenApi creates one per process; no member is called on it yet.
 */
public class CSJApi {
}
