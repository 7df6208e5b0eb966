package com.melvilia.gamesdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.core.http.xutils.common.Callback;
import com.melvilia.gamesdk.core.http.xutils.ex.HttpException;

/**
 * Shows a welcome dialog, then after 700 ms fetches user info with the last saved token. The user
 * can cancel only before the request starts.
 */
public class AutoLoginManager {

    private Handler handler;
    private Dialog welcomeDialog;
    private Callback.Cancelable requestHandle;
    private Runnable loginRunnable;
    /**
     * Stays true until the delayed login runnable starts. After that the switch link does nothing.
     */
    private boolean cancelEnabled = true;

    public AutoLoginManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void startAutoLogin(final Context context) {
        cancelEnabled = true;
        // Both values are empty strings if nothing was saved, and the request still runs with an
        // empty token.
        final String user_token = PrefsUtils.getString(context, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
        final String username = PrefsUtils.getString(context, PrefsUtils.KEY_LAST_USERNAME, "");
        // welcomeDialog is null if the dialog could not be shown.
        welcomeDialog = DialogHelper.showAutoLoginDialog(context, "欢迎您," + username, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelEnabled) {
                    welcomeDialog.dismiss();
                    if (loginRunnable != null) {
                        handler.removeCallbacks(loginRunnable);
                    }
                    if (requestHandle != null) {
                        requestHandle.cancel();
                    }
                    // Cancelling removes the pending runnable, cancels any request and logs out.
                    DyApiCore.getInstance().loginOut();
                }
            }
        });
        loginRunnable = new Runnable() {
            @Override
            public void run() {
                // From here on cancelling is refused, so the request result is always delivered.
                cancelEnabled = false;
                ResultCallback resultCallback = new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleResult(result);
                    }

                    public void handleResult(final String result) {
                        DialogHelper.dismissDialog(context, welcomeDialog);
                        if (JsonUtils.isSuccess(result)) {
                            // The session is restored from the response and saved. The username
                            // and token are then stored for the next auto-login.
                            UserSession.getInstance().restoreFromLoginJson(result, "", "0");
                            UserInfoDao.getInstance(context).saveUser(UserSession.getInstance());
                            PrefsUtils.putString(context, PrefsUtils.KEY_LAST_USERNAME, UserSession.getInstance().getUsername());
                            PrefsUtils.putString(context, PrefsUtils.KEY_LAST_LOGIN_TOKEN, UserSession.getInstance().getAccessToken());
                            // The name shown is the one read before the request, not the one from
                            // the response.
                            final Dialog successDialog = DialogHelper.showAutoLoginSuccessDialog(context, "Hi，<font color='#31d6f7'>" + username + "</font> 欢迎回来！");
                            // The success dialog stays up for 500 ms before the result is posted.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.dismissDialog(context, successDialog);
                                    DyApiCore.getInstance().postLoginResult(result);
                                }
                            }, 500);

                        } else {
                            // A rejected login clears the saved credentials so the next start does
                            // not retry them. The failure is still posted to the caller.
                            PrefsUtils.putString(context, PrefsUtils.KEY_LAST_USERNAME, "");
                            PrefsUtils.putString(context, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
                            ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                            DyApiCore.getInstance().postLoginResult(result);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // Only an error status from the server clears the saved credentials; a
                        // failure to reach it keeps them for the next start.
                        if (throwable instanceof HttpException) {
                            PrefsUtils.putString(context, PrefsUtils.KEY_LAST_USERNAME, "");
                            PrefsUtils.putString(context, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
                        }
                        DialogHelper.dismissDialog(context, welcomeDialog);
                        // Network errors are converted to JSON so callers get the same result
                        // format as a server reply.
                        DyApiCore.getInstance().postLoginResult(HttpErrorUtils.toJson(throwable));
                    }
                };
                requestHandle = new MemberApi().fetchUserInfo(user_token, resultCallback);
            }
        };
        handler.postDelayed(loginRunnable, 700);
    }

    /**
     * True only when a stored user exists and a last-login token is saved.
     */
    public boolean isLoggedIn(Context context) {
        DeviceInfo latestUser = UserInfoDao.getInstance(context).getLatestUser();
        String last_login_token = PrefsUtils.getString(context, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
        return latestUser != null && !TextUtils.isEmpty(last_login_token);
    }
}
