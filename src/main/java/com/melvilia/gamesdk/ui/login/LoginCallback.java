/*
 * Handles the server reply to a login request. A successful reply is loaded into the UserSession
 * singleton, which then feeds the local database, the last-username and token preferences and
 * AppIdentity, and the dialog passed in is dismissed. A failed reply or a network error clears
 * those two preferences and shows a toast. The result then goes to the callback set through
 * setCallback, but only on success; in every other case it goes to DyApiCore.postLoginResult.
 * setCallback must be called before the reply arrives to take effect.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Dialog;
import android.content.Context;

import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.core.DyApiCore;

public class LoginCallback extends ResultCallback {
	private Context context;
	private String password;
	private String loginType;
	private ResultCallback<String> callback;
	private Dialog dialog;

	public LoginCallback(Context context, String password, String loginType,
	                     Dialog dialog) {
		this.context = context;
		this.password = password;
		this.loginType = loginType;
		this.dialog = dialog;
	}

	public void handleLoginResult(String result) {
		// 登录完成
		LoadingDialogHelper.dismiss();
		if (JsonUtils.isSuccess(result)) {
			// The session is restored first because every later step on this path reads the
			// username or token from it.
			UserSession.getInstance().restoreFromLoginJson(result, password, loginType);
			// 保存到本地数据库
			UserInfoDao.getInstance(context).saveUser(
				UserSession.getInstance());
			PrefsUtils.putString(context,
				PrefsUtils.KEY_LAST_USERNAME, UserSession.getInstance().getUsername());
			PrefsUtils.putString(context,
				PrefsUtils.KEY_LAST_LOGIN_TOKEN, UserSession.getInstance().getAccessToken());
			ToastUtils.showToast(JsonUtils.getMessage(result));
			DialogHelper.dismissDialog(context, dialog);
			AppIdentity.saveAccount(context,
				UserSession.getInstance().getUsername(), password);
		} else {
			PrefsUtils.putString(context, PrefsUtils.KEY_LAST_USERNAME, "");
			PrefsUtils.putString(context, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
			ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
		}
		// On success with a callback set, the core is not told. Failures always reach
		// postLoginResult, even when a callback exists.
		if (callback != null && JsonUtils.isSuccess(result)) {
			callback.onSuccess(result);

		} else {
			DyApiCore.getInstance().postLoginResult(result);
		}
	}

	@Override
	public void onError(Throwable t, boolean isOnCallback) {
		LoadingDialogHelper.dismiss();
		PrefsUtils.putString(context, PrefsUtils.KEY_LAST_USERNAME, "");
		PrefsUtils.putString(context, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
		ToastUtils.showToast(HttpErrorUtils.describe(t));
		// The throwable is turned into a JSON string, so postLoginResult receives the same kind of
		// value as for a server reply.
		DyApiCore.getInstance().postLoginResult(HttpErrorUtils.toJson(t));
	}

	public void setCallback(ResultCallback<String> callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object result) {
		handleLoginResult((String) result);
	}
}
