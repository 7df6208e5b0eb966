package com.melvilia.game.library.sdk.gdt;

/**
 * 广点通广告接口。OpenApi creates one per process; no member is called on it yet.
 */
public class GDTApi {
}
