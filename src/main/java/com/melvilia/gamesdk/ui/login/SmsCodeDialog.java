/*
 * Shared base of the SMS code pages. A subclass sets its layout, calls initCodeViews to bind the
 * back, phone, code and send views, and reads phoneEt and codeEt itself. Sending posts the
 * subclass's scene to MemberApi.sendVerifyCode; on success a CountDownTimer keeps the send button
 * disabled, and dismiss cancels that timer. Cancelling the dialog cancels the login in DyApiCore.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

/**
 * 短信验证码页面（验证码登录、找回密码）的共同部分：返回账号登录，发送验证码后按钮倒计时
 */
abstract class SmsCodeDialog extends BaseDialog {

    protected EditText phoneEt;
    protected EditText codeEt;
    private TextView sendCodeTv;

    private CountDownTimer countDownTimer;

    /**
     * 发送验证码时的场景
     */
    private final String scene;

    SmsCodeDialog(Activity activity, String scene) {
        super(activity);
        this.scene = scene;
    }

    /**
     * Binds the back button, the phone and code fields and the send button of the layout.
     */
    protected void initCodeViews() {
        // Must run after setContentView, as these views come from the subclass's layout.
        ImageView backIv = (ImageView) findViewByName("back_iv");
        phoneEt = (EditText) findViewByName("phone_et");
        codeEt = (EditText) findViewByName("code_et");
        sendCodeTv = (TextView) findViewByName("send_code_tv");
        backIv.setImageResource(ResourceUtils.getDrawable(getContext(), "dy_sdk_back"));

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
                String phone = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号");
                    return;
                }
                sendCode(phone);
            }
        });

        // Cancelling the dialog ends the login through DyApiCore, unlike the back icon, which only
        // switches pages.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DyApiCore.getInstance().cancelLogin();
            }
        });
    }

    private void sendCode(String phone) {
        // Disabled before the request so repeated taps don't send several codes; every failure
        // path turns it back on, while success leaves it off for the countdown.
        sendCodeTv.setEnabled(false);
        new MemberApi().sendVerifyCode(scene, phone, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtils.isSuccess(result)) {
                    ToastUtils.showToast(JsonUtils.getMessage(result));
                    startCountDown();
                } else {
                    sendCodeTv.setEnabled(true);
                    ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendCodeTv.setEnabled(true);
                ToastUtils.showToast(HttpErrorUtils.describe(ex));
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
                // Integer division: 59400 ms left shows 59s.
                sendCodeTv.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // After the full timeout the send button may be used again.
                sendCodeTv.setText("获取验证码");
                sendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void dismiss() {
        // Cancelling stops further ticks from writing to the button of a dismissed dialog; the
        // timer is null when no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }
}
