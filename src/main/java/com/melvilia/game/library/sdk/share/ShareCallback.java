/*
 * Tells the caller how a share ended: shareSuccess when it was done, shareFailed with a reason
 * otherwise.
 */
package com.melvilia.game.library.sdk.share;

/**
 * 分享回调
 */
public interface ShareCallback {

    void shareSuccess();

    /**
     * msg tells why the share did not happen.
     */
    void shareFailed(String msg);
}
