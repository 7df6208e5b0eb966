package com.melvilia.game.library.sdk.download;

/**
 * Download API. OpenApi creates one per process; no member is called on it yet.
 */
public class DownLoadApi {
}
