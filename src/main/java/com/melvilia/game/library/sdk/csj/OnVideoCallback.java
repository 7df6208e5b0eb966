package com.melvilia.game.library.sdk.csj;

/**
 * 激励视频回调。type names the event ("onAdShow", "onAdClicked", "onVideoComplete", "onAdClose",
 * "onVideoError"); msg carries its text, or the order id for "onVideoComplete".
 */
public interface OnVideoCallback {

    void onVideoCallback(String type, String msg);
}
