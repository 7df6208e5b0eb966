package com.melvilia.game.library.sdk.download;

/**
 * 下载接口。OpenApi creates one per process; no member is called on it yet.
 */
public class DownLoadApi {
}
