/*
 * Lets the user pick Alipay, WeChat, platform coins or special coins as the pay method. It is
 * built with the current type, two coin balances in yuan and the pay info. onCreate highlights the
 * current type and prints the balances; a balance below the amount is labelled insufficient and
 * its recharge link is made visible. Tapping a method row moves the highlight, then after 200 ms
 * dismisses the sheet and passes the type to the listener. The back button does the same with the
 * type unchanged. A recharge link dismisses at once without notifying the listener and calls
 * FloatingPanelDialog.showPanel.
 */
package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.web.FloatingPanelDialog;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

public class PayWayDialog extends BaseDialog {
    //1、支付弹窗
    private ImageView backButton;
    private View alipayPayLayout;
    private View wechatPayLayout;
    private View specialPayLayout;
    private View platformPayLayout;
    private ImageView alipayRightIcon;
    private ImageView weixinRightIcon;
    private ImageView specialRightIcon;
    private ImageView platformRightIcon;
    private TextView platformBalanceText;
    private TextView specialBalanceText;
    private TextView specialRechargeText;
    private TextView platformRechargeText;
    /**
     * Row and tick currently highlighted. Both are null until the first selectPayWay, which treats
     * the Alipay row as the previous one.
     */
    private View selectedLayout;
    private ImageView selectedIcon;
    private PAY_TYPE payType = PAY_TYPE.ALIPAY;
    private PayTypeListener listener;
    /**
     * Posts the delayed dismiss on the thread that built the dialog.
     */
    private Handler handler = new Handler();
    private double specialBalance;
    private double platformBalance;
    private DyPayInfo payInfo;

    public PayWayDialog(Activity context,
                        PAY_TYPE payType,
                        double platformBalance,
                        double specialBalance,
                        DyPayInfo payInfo) {
        // Themed with the style looked up by name as "DyDialogStyle".
        super(context, ResourceUtils.getStyle(context, "DyDialogStyle"));
        this.payType = payType;
        this.platformBalance = platformBalance;
        this.specialBalance = specialBalance;
        this.payInfo = payInfo;
    }

    public PayWayDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getContext(), "dy_pay_way_layout"));
        // Not cancelable, so the back key and outside touches do nothing; only the back button, a
        // method row or a recharge link closes the sheet.
        setCancelable(false);
        initViews();
        refreshSelection();
        showBalances();
    }

    //1、支付选择弹窗
    public void initViews() {
        backButton = (ImageView) findViewByName("back_iv");
        alipayPayLayout = findViewByName("alipay_pay_layout");
        wechatPayLayout = findViewByName("wechat_pay_layout");
        specialPayLayout = findViewByName("professional_pay_layout");
        platformPayLayout = findViewByName("platform_pay_layout");

        alipayRightIcon = (ImageView) findViewByName("alipay_right_iv");
        weixinRightIcon = (ImageView) findViewByName("weixin_right_iv");
        specialRightIcon = (ImageView) findViewByName("professional_right_iv");
        platformRightIcon = (ImageView) findViewByName("platform_right_iv");

        platformBalanceText = (TextView) findViewByName("platform_balance_tv");
        specialBalanceText = (TextView) findViewByName("professional_balance_tv");

        specialRechargeText = (TextView) findViewByName("professional_recharge_tv");
        platformRechargeText = (TextView) findViewByName("platform_recharge_tv");

        // setFlags replaces all paint flags with underline, so anti-aliasing is switched back on
        // right after.
        specialRechargeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        specialRechargeText.getPaint().setAntiAlias(true);

        platformRechargeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        platformRechargeText.getPaint().setAntiAlias(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies with the type unchanged, so the caller just redraws the same icon.
                dismissAndNotify();
            }
        });
        alipayPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_TYPE.ALIPAY;
                // The highlight moves at once, so it shows during the 200 ms before the sheet
                // closes.
                refreshSelection();
                dismissAndNotify();
            }
        });
        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_TYPE.WEIXIN;
                refreshSelection();
                dismissAndNotify();
            }
        });
        specialPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_TYPE.SPECIAL;
                refreshSelection();
                dismissAndNotify();
            }
        });
        platformPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_TYPE.PLATFORM;
                refreshSelection();
                dismissAndNotify();
            }
        });

        specialRechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so the caller keeps its current pay type.
                dismiss();
                FloatingPanelDialog.showPanel(3);
            }
        });

        platformRechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                FloatingPanelDialog.showPanel(3);
            }
        });
    }

    private void showBalances() {
        // The balances are printed as raw doubles inside an orange font tag, rendered through
        // Html.fromHtml.
        specialBalanceText.setText(Html.fromHtml("专用币(余额<font color='#FF6600'>" + specialBalance + "</font>元)"));
        platformBalanceText.setText(Html.fromHtml("平台币(余额<font color='#FF6600'>" + platformBalance + "</font>元)"));
        // Balances are in yuan and the amount is in cents, hence the ×100, rounded to whole cents
        // so that 0.29 × 100 (28.999…) still covers 29. A balance of 12.5 gives
        // 1250, which is below an amount of 1500, so the recharge link is made visible and the
        // coloured balance text is replaced by a plain "insufficient" label.
        if (Math.round(specialBalance * 100) < payInfo.getAmount()) {
            specialRechargeText.setVisibility(View.VISIBLE);
            specialBalanceText.setText("专用币(余额不足)");
        }
        // Same rounded check as for the special coin balance above.
        if (Math.round(platformBalance * 100) < payInfo.getAmount()) {
            platformRechargeText.setVisibility(View.VISIBLE);
            platformBalanceText.setText("平台币(余额不足)");
        }
    }

    /**
     * Gives the old row a grey border and hides its tick, then gives the new row a blue border and
     * shows its tick, and remembers both for the next call.
     */
    private void selectPayWay(View view, ImageView imageView) {
        if (selectedLayout == null) {
            selectedLayout = alipayPayLayout;
            selectedIcon = alipayRightIcon;
        }
        selectedLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_grey_2_border"));
        selectedIcon.setVisibility(View.GONE);
        view.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_blue_2_border"));
        imageView.setVisibility(View.VISIBLE);
        selectedLayout = view;
        selectedIcon = imageView;
    }

    /**
     * A pay type not among the four leaves the highlight as it was.
     */
    private void refreshSelection() {
        if (payType == PAY_TYPE.ALIPAY) {
            selectPayWay(alipayPayLayout, alipayRightIcon);
        } else if (payType == PAY_TYPE.WEIXIN) {
            selectPayWay(wechatPayLayout, weixinRightIcon);
        } else if (payType == PAY_TYPE.PLATFORM) {
            selectPayWay(platformPayLayout, platformRightIcon);
        } else if (payType == PAY_TYPE.SPECIAL) {
            selectPayWay(specialPayLayout, specialRightIcon);
        }
    }

    public void dismissAndNotify() {
        // Each call posts one delayed dismiss. With no listener set, the sheet just closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener != null) {
                    listener.onPayTypeChosen(payType);
                }
            }
        }, 200);
    }

    public void setPayTypeListener(PayTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the sheet and shows it through DialogHelper.replaceAndShowDialog. Since the callback
     * only comes from a delayed tap, a listener set on the returned dialog right after this call
     * is in place before any choice arrives.
     */
    public static PayWayDialog openPayWayDialog(Activity activity,
                                                PAY_TYPE payType,
                                                double platformBalance,
                                                double specialBalance,
                                                DyPayInfo payInfo) {
        PayWayDialog payWayDialog = new PayWayDialog(activity, payType, platformBalance, specialBalance, payInfo);
        DialogHelper.replaceAndShowDialog(activity, payWayDialog);
        return payWayDialog;
    }

    //2、支付方式切换监听
    public interface PayTypeListener {
        /**
         * Receives the type the sheet closed with, which may be the same type it was opened with.
         */
        void onPayTypeChosen(PAY_TYPE payType);
    }
}
