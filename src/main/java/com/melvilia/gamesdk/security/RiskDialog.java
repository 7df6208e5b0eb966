/*
 * Shows a non-cancelable dialog with a risk message and two actions. Retry reruns the VPN, Wi-Fi
 * proxy and ADB checks through findRisk and closes the dialog only when none fires. The other
 * action calls AppIdentity.openCustomerService. showRiskDialog is the entry point, and it
 * dismisses any dialog still showing before creating a new one, tracked through the static
 * currentDialog.
 */
package com.melvilia.gamesdk.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.ToastUtils;

/**
 * 风险提示弹窗。
 */
public class RiskDialog extends BaseDialog {

    /**
     * Last dialog created by showRiskDialog; it is replaced on each call, and a dismissed dialog
     * stays referenced until then.
     */
    private static RiskDialog currentDialog;

    /** 提示信息文本 */
    private String message;

    /** 消息文本视图 */
    private TextView messageView;

    /** 客服文本视图 */
    private TextView kefuView;

    /** 重试文本视图 */
    private TextView retryView;

    public RiskDialog(Activity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("dy_risk_layout"));

        // Back presses and outside touches cannot close it, which leaves a clean retry as the only
        // exit in this class.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // bindViews must run first, because showMessage and bindListeners dereference the views it
        // looks up.
        bindViews();
        showMessage();
        bindListeners();
    }

    private void bindViews() {
        messageView = (TextView) findViewByName("message_tv");
        kefuView = (TextView) findViewByName("kefu_tv");
        retryView = (TextView) findViewByName("retry_tv");
    }

    private void showMessage() {
        messageView.setText(message);
    }

    private void bindListeners() {
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新检查风险
                String msg = findRisk(getActivity());
                // The dialog closes only when all three checks come back clean.
                if (msg != null) {
                    ToastUtils.showToast(msg);
                    // The text is replaced with the newest risk, which may differ from the opening
                    // message. For example, a VPN warning gives way to the ADB warning once the
                    // VPN is turned off.
                    messageView.setText(msg);
                } else {
                    dismiss();
                }
            }
        });

        kefuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开客服联系
                AppIdentity.openCustomerService(getActivity());
            }
        });
    }

    /**
     * The message of the first risk found, checked in the order VPN, Wi-Fi proxy, ADB; null when
     * all three checks come back clean.
     */
    public static String findRisk(Activity activity) {
        // All three checks run even when an earlier one fires; only the priority chain below
        // decides which message wins.
        boolean isVpn = DyIdApi.getApi().checkVPN(activity);
        boolean isWifiProxy = DyIdApi.getApi().isWifiProxy(activity);
        boolean isEnableAdb = DyIdApi.getApi().enableAdb(activity);
        String msg = null;
        if (isVpn) {
            msg = "您当前的网络环境存在安全风险,\n请更换网络后在打开游戏。";
        } else if (isWifiProxy) {
            msg = "您当前的无线网络存在风险,\n请更换网络后在打开游戏。";
        } else if (isEnableAdb) {
            msg = "您当前的手机开启了开发者模式,\n请关闭后重新打开游戏。";
        }
        return msg;
    }

    /**
     * 显示风险提示弹窗，先关闭仍在显示的旧弹窗。
     */
    public static void showRiskDialog(Activity activity, String message) {
        try {
            // A dialog that exists but is no longer showing is simply replaced without a dismiss
            // call.
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = new RiskDialog(activity, message);
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
