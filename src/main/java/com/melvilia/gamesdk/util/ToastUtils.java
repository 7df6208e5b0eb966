/*
 * Three toast helpers that differ only in duration and in whether an error code is put in front of
 * the text. Each one catches and prints its own failure, so callers never see an exception.
 */
package com.melvilia.gamesdk.util;

import android.widget.Toast;

import com.melvilia.gamesdk.app.ApplicationHolder;

/**
 * ToastUtils 工具类,toast提示信息
 */
public class ToastUtils {
    //显示 toast
    public static void showToast(String content) {
        // Uses the application context so a toast can be shown without an activity. Failures such
        // as calling from a thread without a Looper are caught.
        try {
            Toast.makeText(ApplicationHolder.getApplication().getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示 toast 错误码
    public static void showCodeToast(int code, String message) {
        try {
            // Code 1001 with "fail" gives "(1001)fail", the same format as
            // JsonUtils.getCodeAndMessage.
            String content = String.format("(%d)%s", code, message);
            Toast.makeText(ApplicationHolder.getApplication().getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示 Toast
    public static void showLongToast(String content) {
        try {
            // The only difference from showToast is LENGTH_LONG.
            Toast.makeText(ApplicationHolder.getApplication().getApplicationContext(), content, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
