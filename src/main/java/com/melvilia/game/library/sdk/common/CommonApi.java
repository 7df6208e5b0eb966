package com.melvilia.game.library.sdk.common;

/**
 * Common API. OpenApi creates one per process; no member is called on it yet.
 */
public class CommonApi {
}
