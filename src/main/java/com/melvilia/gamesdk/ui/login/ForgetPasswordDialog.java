package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.core2.DyApiImpl2;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils2;

/**
 * 找回密码页面：手机号收短信验证码，再设置新密码
 */
public class ForgetPasswordDialog extends BaseDialog {

    private ImageView backIv;
    private EditText phoneEt;
    private EditText codeEt;
    private TextView sendCodeTv;
    private EditText passwordEt;
    private TextView confirmTv;

    /**
     * 预先填入的手机号，可以为空
     */
    private String phone;

    private CountDownTimer countDownTimer;

    public static void show(Activity activity, String phone) {
        DialogHelper.replaceAndShowDialog(activity, new ForgetPasswordDialog(activity, phone));
    }

    public ForgetPasswordDialog(Activity activity, String phone) {
        super(activity);
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getContext(), "dy_forget_password_layout"));
        initViews();
        bindListeners();
    }

    private void initViews() {
        backIv = (ImageView) findViewByName("back_iv");
        phoneEt = (EditText) findViewByName("phone_et");
        codeEt = (EditText) findViewByName("code_et");
        sendCodeTv = (TextView) findViewByName("send_code_tv");
        passwordEt = (EditText) findViewByName("password_et");
        confirmTv = (TextView) findViewByName("confirm_tv");
        backIv.setImageResource(ResourceUtils.getDrawable(getContext(), "dy_sdk_back"));
        if (!TextUtils.isEmpty(phone)) {
            phoneEt.setText(phone);
            phoneEt.setSelection(phoneEt.getText().length());
        }
    }

    private void bindListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回账号登录页面
                AccountLoginDialog.show(getActivity());
            }
        });

        sendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils2.showToast("请输入手机号");
                    return;
                }
                sendCode(mobile);
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                String pwd = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils2.showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils2.showToast("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils2.showToast("请输入新密码");
                    return;
                }
                if (pwd.length() < 6) {
                    ToastUtils2.showToast("密码至少需要6位以上");
                    return;
                }
                resetPassword(mobile, code, pwd);
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DyApiImpl2.getInstance().cancelLogin();
            }
        });
    }

    private void sendCode(String mobile) {
        sendCodeTv.setEnabled(false);
        new MemberApi().sendVerifyCode("forget", mobile, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtils.isSuccess(result)) {
                    ToastUtils2.showToast(JsonUtils.getMessage(result));
                    startCountDown();
                } else {
                    sendCodeTv.setEnabled(true);
                    ToastUtils2.showToast(JsonUtils.getCodeAndMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendCodeTv.setEnabled(true);
                ToastUtils2.showToast(HttpErrorUtils.describe(ex));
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
                if (JsonUtils.isSuccess(result)) {
                    UserInfoDao.getInstance(getContext()).updatePassword(mobile, pwd);
                    ToastUtils2.showToast(JsonUtils.getMessage(result));
                    AccountLoginDialog.show(getActivity());
                } else {
                    ToastUtils2.showToast(JsonUtils.getCodeAndMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogHelper.dismiss();
                ToastUtils2.showToast(HttpErrorUtils.describe(ex));
            }
        });
    }

    /**
     * The send button stays disabled and counts down the seconds until a new code may be asked.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(TIMEOUT_MS, INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeTv.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("获取验证码");
                sendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }
}
