/*
 * Password reset page built on SmsCodeDialog with the "forget" scene. onCreate sets the layout,
 * then initCodeViews binds the shared phone, code and send views. The confirm button checks the
 * input before resetPassword calls MemberApi. On success the stored password for the number is
 * replaced and the account login page is shown; the loading dialog is dismissed on every outcome.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

/**
 * 找回密码页面：手机号收短信验证码，再设置新密码
 */
public class ForgetPasswordDialog extends SmsCodeDialog {

    private EditText passwordEt;

    /**
     * 预先填入的手机号，可以为空
     */
    private String phone;

    public static void show(Activity activity, String phone) {
        DialogHelper.replaceAndShowDialog(activity, new ForgetPasswordDialog(activity, phone));
    }

    public ForgetPasswordDialog(Activity activity, String phone) {
        super(activity, "forget");
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getContext(), "dy_forget_password_layout"));
        // Must follow setContentView, since initCodeViews looks its views up in this layout;
        // phoneEt is usable only after it.
        initCodeViews();
        passwordEt = (EditText) findViewByName("password_et");
        TextView confirmTv = (TextView) findViewByName("confirm_tv");
        if (!TextUtils.isEmpty(phone)) {
            phoneEt.setText(phone);
            // Puts the cursor after the prefilled number so typing continues it.
            phoneEt.setSelection(phoneEt.getText().length());
        }

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                String pwd = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast("请输入新密码");
                    return;
                }
                // Checked after trimming, so "12345" is rejected and "123456" passes; spaces
                // around the password don't count toward the 6.
                if (pwd.length() < 6) {
                    ToastUtils.showToast("密码至少需要6位以上");
                    return;
                }
                resetPassword(mobile, code, pwd);
            }
        });
    }

    /**
     * On success the saved accounts of this phone number take the new password, and the account
     * login page opens to log in with it.
     */
    private void resetPassword(final String mobile, String code, final String pwd) {
        LoadingDialogHelper.showWithMessage(getContext(), null);
        new MemberApi().resetPassword(mobile, code, pwd, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogHelper.dismiss();
                // A response can arrive here and still report failure in its body; then its code
                // and message are shown and nothing is saved.
                if (JsonUtils.isSuccess(result)) {
                    // Keyed by the phone number as typed and trimmed, not by a username.
                    UserInfoDao.getInstance(getContext()).updatePassword(mobile, pwd);
                    ToastUtils.showToast(JsonUtils.getMessage(result));
                    AccountLoginDialog.show(getActivity());
                } else {
                    ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogHelper.dismiss();
                // Network failures land here; the page stays open so the user can try again.
                ToastUtils.showToast(HttpErrorUtils.describe(ex));
            }
        });
    }
}
