/*
 * A login dialog that can't be cancelled and logs in with a phone number from the stored history,
 * with the other login and register routes shown as links. onCreate inflates the layout, binds the
 * views, wires the click handlers and then fills in the history and the links for the current
 * mode; the handlers read fields that bindViews has set. The chosen number lives in selectedPhone,
 * which is set first from the first history entry and changed by the drop-down popup, and the
 * login button sends it. localMode changes both which links show and what the shared link handlers
 * do, so the two setup methods must stay in step.
 */
package com.melvilia.gamesdk.login.phone;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.core.ui.WebViewActivity;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.DensityUtils;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.ui.dialog.RegisterLauncher;
import com.melvilia.gamesdk.ui.login.AccountLoginDialog;
import com.melvilia.gamesdk.ui.login.LoginCallback;
import com.melvilia.gamesdk.ui.login.SmsLoginLauncher;
import com.melvilia.gamesdk.ui.login.WeixinLoginDialog;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.List;

/**
 * @Description 快速登录
 */
public class PhoneLoginDialog extends BaseDialog {

    private ImageView backIv;

    private TextView phoneNumberText;


    private ImageView arrowView;

    private TextView protocolText;
    private TextView resumeText;
    private CheckBox agreeCheckBox;
    private TextView loginText;
    private TextView passwordRegisterText;
    private TextView smsCodeText;
    private PhonePopup phonePopup;
    /**
     * The phone sent on login; it stays null when the history list is null or empty.
     */
    private String selectedPhone;
    /**
     * 是否是本地模式
     */
    private boolean localMode;


    public PhoneLoginDialog(Activity activity, boolean localMode) {
        super(activity);
        this.localMode = localMode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("dy_login_mob_local_layout"));
        // The back key and outside taps do not close the dialog, so it closes only when its code
        // calls dismiss.
        setCancelable(false);
        // Views must be bound before the next two steps, which use them.
        bindViews();
        setListeners();
        setupHistoryAndLinks();
    }

    private void bindViews() {
        backIv = (ImageView) findViewByName("back_iv");
        phoneNumberText = (TextView) findViewByName("phone_num_tv");
        arrowView = (ImageView) findViewByName("arrow_down_iv");

        protocolText = (TextView) findViewByName("protrocal_tv");
        resumeText = (TextView) findViewByName("resume_tv");
        agreeCheckBox = (CheckBox) findViewByName("agree_ck");
        loginText = (TextView) findViewByName("login_tv");
        passwordRegisterText = (TextView) findViewByName("password_register_tv");
        smsCodeText = (TextView) findViewByName("sms_code_tv");

    }

    private void setupHistoryAndLinks() {
        List<String> historyPhoneList = DyMobApi.getHistoryPhoneList(getActivity());
        // The first entry is preselected, and the drop-down arrow shows only when there is at
        // least one other number to choose from.
        if (historyPhoneList != null && historyPhoneList.size() > 0) {
            selectedPhone = historyPhoneList.get(0);
            phoneNumberText.setText(AppIdentity.formatPhone(selectedPhone));
        }
        if (historyPhoneList != null && historyPhoneList.size() > 1) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
        // In local mode the back, register and SMS links are hidden; if a WeChat app id is set,
        // the register and SMS views are reused as customer service and WeChat login, which
        // matches the localMode branches in setListeners.
        if(localMode) {
            backIv.setVisibility(View.GONE);
            passwordRegisterText.setVisibility(View.GONE);
            smsCodeText.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(DyApiCore.getInstance().getWeiXinAppId())) {
                passwordRegisterText.setVisibility(View.VISIBLE);
                passwordRegisterText.setText("联系客服");
                Drawable drawable = getResources().getDrawable(getDrawableId("dy_sdk_bottom_kefu"));
                int dimen = DensityUtils.dip2px(15.0f);
                // setCompoundDrawables draws with the bounds already set on the drawable, so
                // without these 15 dp bounds the icons would have no size.
                drawable.setBounds(0,0,dimen,dimen);
                passwordRegisterText.setCompoundDrawables(drawable,null,null,null);
                smsCodeText.setVisibility(View.VISIBLE);
                smsCodeText.setText("微信登录");
                Drawable wxDrawable = getResources().getDrawable(getDrawableId("dy_sdk_bottom_wx_icon"));
                wxDrawable.setBounds(0,0,dimen,dimen);
                smsCodeText.setCompoundDrawables(wxDrawable,null,null,null);
            }
        }

    }

    private void setListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });
        passwordRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In local mode this view is the customer service link, and the dialog stays open;
                // otherwise it opens registration and closes.
                if(localMode) {
                    AppIdentity.openCustomerService(getActivity());
                } else {
                    RegisterLauncher.launch(getActivity());
                    dismiss();
                }
            }
        });
        smsCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In local mode this view is the WeChat login link; otherwise it is SMS login.
                if(localMode) {
                    WeixinLoginDialog.show(getActivity());
                } else {
                    SmsLoginLauncher.launch(getActivity());
                }
                dismiss();
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getActivity(), ApiUrls.buildUrl(ApiUrls.AGREEMENT_PATH));
            }
        });
        resumeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes close this dialog after opening the verify page; localMode only picks
                // which open call is used.
                if(localMode) {
                    MobLoginHelper.openVerifyPage(getActivity());
                } else {
                    MobLoginHelper.openVerifyPageWithBack(getActivity());
                }
                dismiss();
            }
        });

        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and kept, so later taps toggle the same
                // instance; the arrow turns 180 degrees while the popup is open and back to 0 when
                // it closes, including after a pick.
                if (phonePopup == null) {
                    phonePopup = new PhonePopup(getActivity());
                    phonePopup.setListener(new PhoneListAdapter.OnPhoneSelectedListener() {
                        @Override
                        public void onPhoneSelected(int position, String phone) {
                            selectedPhone = phone;
                            phoneNumberText.setText(AppIdentity.formatPhone(phone));
                            phonePopup.dismiss();
                            arrowView.setRotation(0);
                        }
                    });
                }

                if (phonePopup.isShowing()) {
                    phonePopup.dismiss();
                    arrowView.setRotation(0);
                } else {
                    phonePopup.showAsDropDown(phoneNumberText, 0, 0);
                    arrowView.setRotation(180);
                }

            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement a confirm dialog is shown; confirming ticks the box and logs
                // in, while the other button gets no action here.
                if(!agreeCheckBox.isChecked()){
                    DialogHelper.showTwoButtonDialog(getActivity(), "您尚未同意示例平台用户服务协议", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreeCheckBox.setChecked(true);
                            loginWithPhone(selectedPhone);
                        }

                    }, null);
                }else {
                    loginWithPhone(selectedPhone);
                }
            }
        });
    }

    private void loginWithPhone(String phone) {
        // The loading indicator is shown before the request starts; the dialog itself is handed to
        // LoginCallback along with the fixed arguments.
        LoadingDialogHelper.show(getActivity());
        new MemberApi().loginByMob(phone, "2", new LoginCallback(getActivity(), "", "1", PhoneLoginDialog.this));

        // The number is uploaded right after the request is sent, without waiting for its result.
        DyMobApi.uploadMobData(getActivity(), phone);
    }

    public static void open(Activity activity, boolean localMode) {
        DialogHelper.replaceAndShowDialog(activity, new PhoneLoginDialog(activity, localMode));
    }


}
