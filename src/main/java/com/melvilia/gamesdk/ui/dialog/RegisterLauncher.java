/*
 * Opens the registration page by showing AccountActionDialog over the given activity.
 */
package com.melvilia.gamesdk.ui.dialog;

import android.app.Activity;

import com.melvilia.gamesdk.account.dialog.AccountActionDialog;

/**
 * 打开注册页面
 */
public class RegisterLauncher {

    public static void launch(Activity activity) {
        AccountActionDialog.show(activity);
    }
}
