/*
 * Shows the WeChat login screen with an agreement checkbox and a looping animation on wx_red_iv.
 * The animator is built once in startAnimation, started from onCreate and again from onStart, and
 * cancelled in onStop. The WeChat button starts login only once the agreement is ticked, and asks
 * for confirmation first if it is not. The close button dismisses the dialog and tells DyApiCore
 * the login was cancelled, while the other links open the account login dialog or the agreement
 * page.
 */
package com.melvilia.gamesdk.ui.login;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.core.ui.WebViewActivity;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.WebViewSettings;
import com.melvilia.gamesdk.core.DyApiCore;

/**
 * 微信登录页面
 */
public class WeixinLoginDialog extends BaseDialog {
    private TextView accountPasswordLoginTv;

    private ImageView wxLoginIv;
    private TextView protocolTv;
    private CheckBox agreeCk;
    private ImageView closeIv;


    private ObjectAnimator wxRedAnimator;
    private ImageView wxRedIv;

    public static void show(Activity activity) {
        DialogHelper.replaceAndShowDialog(activity, new WeixinLoginDialog(activity));
    }

    public WeixinLoginDialog(Activity activity) {
        super(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("dy_login_with_wx_layout"));
        initViews();
        startAnimation();
        bindListeners();
    }

    private void initViews() {
        wxLoginIv = (ImageView) findViewByName("wx_login_iv");
        accountPasswordLoginTv = (TextView) findViewByName("account_password_login_tv");
        protocolTv = (TextView) findViewByName("protocol_tv");
        agreeCk = (CheckBox) findViewByName("agree_ck");
        closeIv = (ImageView) findViewByName("close_iv");
        wxRedIv = (ImageView) findViewByName("wx_red_iv");

    }


    private void startAnimation() {
        // The animator is created only once and set to repeat without limit. The isRunning check
        // stops the calls from onCreate and onStart from restarting an animation already in
        // progress.
        if (wxRedAnimator == null) {
            wxRedAnimator = WebViewSettings.createRedAnimator(wxRedIv);
            wxRedAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!wxRedAnimator.isRunning()) {
            wxRedAnimator.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAnimation();
    }

    /**
     * The animation repeats without end, so it stops with the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // After cancel, the next onStart finds the animator not running and starts it again.
        wxRedAnimator.cancel();
    }

    private void bindListeners() {

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // cancelLogin is called directly because dismiss does not run a cancel listener.
                DyApiCore.getInstance().cancelLogin();
            }
        });

        wxLoginIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without agreement, a two-button dialog asks for it. Confirming ticks the box,
                // dismisses this dialog and starts WeChat login; the other button is given no
                // listener.
                if (!agreeCk.isChecked()) {
                    DialogHelper.showTwoButtonDialog(getActivity(),
                        "您尚未同意示例平台用户服务协议",
                        "确定",
                        "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // dismiss here resolves to this login dialog, since the anonymous
                                // listener has no such method of its own.
                                dismiss();
                                agreeCk.setChecked(true);
                                // 点击确定
                                DyApiCore.getInstance().loginWithWeiXin(getActivity());
                            }
                        }, null);
                    return;
                }

                dismiss();
                // 微信登录
                DyApiCore.getInstance().loginWithWeiXin(getActivity());


            }
        });

        accountPasswordLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AccountLoginDialog.show(getActivity());
            }
        });

        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement page opens in WebViewActivity at the URL ApiUrls builds from
                // AGREEMENT_PATH, and this dialog stays open behind it.
                WebViewActivity.start(getActivity(), ApiUrls.buildUrl(ApiUrls.AGREEMENT_PATH));
            }
        });
    }

}
