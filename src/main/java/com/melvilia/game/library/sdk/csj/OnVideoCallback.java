/*
 * One method reports every rewarded-video event, so an implementation switches on type to tell the
 * events apart.
 */
package com.melvilia.game.library.sdk.csj;

/**
 * Rewarded-video callback. type names the event ("onAdShow", "onAdClicked", "onVideoComplete",
 * "onAdClose", "onVideoError"); msg carries its text, or the order id for "onVideoComplete".
 */
public interface OnVideoCallback {

    void onVideoCallback(String type, String msg);
}
