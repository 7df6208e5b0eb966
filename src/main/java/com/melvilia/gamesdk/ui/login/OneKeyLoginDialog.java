/*
 * Offers the way out of a failed one-click phone login: one button opens the account and password
 * dialog, and the other retries one-click login. The retry first asks MobLoginHelper whether
 * one-click login is supported. If it is not, a long toast is shown and the dialog stays open;
 * otherwise login starts and the dialog is closed.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.login.phone.MobLoginHelper;

/**
 * 一键登录页面
 */
public class OneKeyLoginDialog extends BaseDialog {

    private TextView accountPasswordLoginTv;
    private Button resumeLoginBtn;

    public OneKeyLoginDialog(Activity activity) {
        super(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("dy_login_with_mob_layout"));
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        accountPasswordLoginTv = (TextView) findViewByName("account_password_login_tv");
        resumeLoginBtn = (Button) findViewByName("resume_login_btn");
    }


    private void initData() {
    }

    private void bindListeners() {
        // 账号密码登录
        accountPasswordLoginTv.setOnClickListener(new View.OnClickListener() {
            // This listener does not close the dialog itself; it only calls
            // AccountLoginDialog.show.
            @Override
            public void onClick(View v) {
                // 跳转到账号密码
                AccountLoginDialog.show(getActivity());
            }
        });

        // 重试一键登录
        resumeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新请求一键登录
                if (!MobLoginHelper.isMobVerifySupported()) {
                    // 不支持一键登录
                    ToastUtils.showLongToast("当前不支持一键登录，请切换使用流量或者检测sim卡是否可用");
                    // Returning here keeps the dialog open, so the user can still switch to
                    // account and password login.
                    return;
                }
                MobLoginHelper.startOneClickLogin(getActivity());
                closeDialog();
            }
        });
    }

    public static void show(Activity activity) {
        DialogHelper.replaceAndShowDialog(activity, new OneKeyLoginDialog(activity));
    }


}
