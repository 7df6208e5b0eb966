package com.melvilia.game.library.sdk.gdt;

/**
 * GDT ad API. OpenApi creates one per process; no member is called on it yet.
 */
public class GDTApi {
}
