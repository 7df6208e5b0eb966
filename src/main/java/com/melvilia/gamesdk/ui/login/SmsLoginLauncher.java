/*
 * SMS code login page that reuses SmsCodeDialog with the "login" scene. Its login button checks
 * that phone and code are filled in, shows the loading dialog and sends them to
 * MemberApi.loginByMobile, whose result goes to a LoginCallback.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

/**
 * 验证码登录页面：手机号收短信验证码后登录
 */
public class SmsLoginLauncher extends SmsCodeDialog {

    public static void launch(Activity activity) {
        DialogHelper.replaceAndShowDialog(activity, new SmsLoginLauncher(activity));
    }

    public SmsLoginLauncher(Activity activity) {
        super(activity, "login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getContext(), "dy_login_with_sms_layout"));
        // Called after setContentView so the shared views are found in this layout.
        initCodeViews();

        TextView loginTv = (TextView) findViewByName("login_tv");
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                    return;
                }
                LoadingDialogHelper.showWithMessage(getContext(), null);
                // LoginCallback gets an empty password, since this login uses none, and this
                // dialog, which it closes on success as in GuestRegisterHelper.register.
                new MemberApi().loginByMobile(phone, code, new LoginCallback(getActivity(), "", "1", SmsLoginLauncher.this));
            }
        });
    }
}
