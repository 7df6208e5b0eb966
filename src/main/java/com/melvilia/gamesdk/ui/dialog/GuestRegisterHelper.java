/*
 * Creates a guest account. start makes a random username and password and passes them to register.
 * register sends them to MemberApi with a LoginCallback that logs the new account in. Through the
 * attached callback, it keeps the server response as the extra info and opens the register success
 * page with the credentials.
 */
package com.melvilia.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.ui.login.LoginCallback;

import java.util.Random;

/**
 * 游客快速注册：生成用户名和密码并注册，成功后显示注册成功页面(账号密码)
 */
public class GuestRegisterHelper {

    /**
     * 32 characters, leaving out l, o, 0 and 1; each of the 8 password characters is drawn from
     * them with equal chance.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    public static void start(final Activity activity) {
        Random random = new Random();
        // 用户名: dy + 8位数字; 密码: 8位字母数字
        String username = "dy" + (10000000 + random.nextInt(90000000));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        register(activity, username, sb.toString(), null);
    }

    /**
     * Registers, then shows the register success page. The register response logs the new account
     * in (LoginCallback saves it) and is kept as the extra info, which RegisterSuccessDialog's play
     * button posts as the login result. A failure goes to the login result at once, and dialog (if
     * any) is closed on success.
     */
    public static void register(final Activity activity, String username, final String password,
                                Dialog dialog) {
        LoginCallback loginCallback = new LoginCallback(activity, password, "2", dialog);
        loginCallback.setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DyApiCore.getInstance().setExtraInfo(result);
                // The name comes from UserSession, which the login triggered by the register
                // response fills, not from the username passed in; the password is the caller's
                // own.
                RegisterSuccessDialog.showRegisterSuccess(activity, UserSession.getInstance().getUsername(), password);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
        new MemberApi().registerByUsername(username, password, loginCallback);
    }
}
