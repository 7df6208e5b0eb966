package com.melvilia.gamesdk.util;

import android.content.Context;

import com.melvilia.gamesdk.core.view.LoadingProgressDialog;

/**
 * Keeps one shared loading dialog; calling show while it is showing does nothing.
 */
public class LoadingDialogHelper {

    private static LoadingProgressDialog mLoadingDialog;

    /**
     * A dialog that is not showing (never shown, dismissed, or closed by the back key) is replaced
     * by a new one with the caller's context.
     */
    public static void show(Context mContext) {
        try {
            if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                mLoadingDialog = new LoadingProgressDialog(mContext);
                mLoadingDialog.setCanceledOnTouchOutside(false);
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showWithMessage(Context mContext, String message) {
        try {
            show(mContext);
            mLoadingDialog.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                // Cleared so the next show builds a new dialog with the caller's context.
                mLoadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
