/*
 * Runs phone-number one-click login through the SecVerify SDK and falls back to other login
 * screens when that path is unavailable, cancelled or fails. `initPreVerify` starts the SDK and
 * pre-fetches a number early. `startOneClickLogin` and `startLogin` pick among SMS login, the
 * history dialog and one of two authorization pages. Both page builders register custom title and
 * bottom views plus portrait and landscape settings on the static `SecVerify` API before calling
 * `verify`, because `verify` shows the page using whatever was last registered. A verify result's
 * tokens go to `DyMobApi.getPhoneNum`, and the returned phone is logged in through
 * `MemberApi.loginByMob`. A loading dialog is shown before each async step and dismissed on each
 * exit path.
 */
package com.melvilia.gamesdk.login.phone;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.ui.dialog.GuestRegisterHelper;
import com.melvilia.gamesdk.ui.dialog.RegisterLauncher;
import com.melvilia.gamesdk.ui.login.AccountLoginDialog;
import com.melvilia.gamesdk.ui.login.LoginCallback;
import com.melvilia.gamesdk.ui.login.OneKeyLoginDialog;
import com.melvilia.gamesdk.ui.login.SmsLoginLauncher;
import com.melvilia.gamesdk.ui.login.WeixinLoginDialog;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.DensityUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;
import com.melvilia.mobhelper.openapi.OnUseMobCallback;
import com.mob.MobSDK;
import com.mob.secverify.CustomUIRegister;
import com.mob.secverify.CustomViewClickListener;
import com.mob.secverify.PreVerifyCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.LandUiSettings;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理Mob网络授权相关的帮助类
 */
public class MobLoginHelper {

    /**
     * 初始化SDK预取号
     * @param context
     */
    public static void initPreVerify(Context context){
        // Nothing is initialised unless an app key is configured. `MobSDK.init` has to run before
        // `preVerify`. Both callbacks are empty, so the pre-fetch result is discarded here and any
        // problem only shows up later when `verify` is called.
        if (!TextUtils.isEmpty(DyMobApi.getMobAppKey(context))){
            MobSDK.init(context);
            // Pre-fetching the number at startup lets a later `verify` call show the authorization
            // page without waiting for the first lookup.
            SecVerify.preVerify(new PreVerifyCallback() {
                @Override
                public void onComplete(Void data) {
                }

                @Override
                public void onFailure(VerifyException e) {
                }
            });
        }
    }

    /**
     * Decides the login route in three steps. With no app key configured it goes straight to SMS
     * login. Otherwise it asks `DyMobApi.canUseMobVerify` asynchronously. If that answer allows
     * it, a saved phone history opens `PhoneLoginDialog`, and no history opens the authorization
     * page with a back button.
     */
    public static void startOneClickLogin(final Activity activity){
        if (TextUtils.isEmpty(DyMobApi.getMobAppKey(activity))){
            SmsLoginLauncher.launch(activity);
        } else {
            // The loading dialog covers the async availability check. The callback dismisses it
            // first, so every branch below starts with no loading dialog showing.
            LoadingDialogHelper.show(activity);
            DyMobApi.canUseMobVerify(activity, new OnUseMobCallback() {
                @Override
                public void onUseCallback(int i) {
                    LoadingDialogHelper.dismiss();
                    // Only the value 1 enables the one-click path. Any other value, including 0 or
                    // an error code, falls through to SMS login.
                    if (i == 1){
                        //判断历史
                        if (DyMobApi.hasMobHistory(activity)){
                            // Passes false here and true in `startLogin`, so `PhoneLoginDialog`
                            // can tell which entry point opened it.
                            PhoneLoginDialog.open(activity,false);
                        }else{
                            openVerifyPageWithBack(activity);
                        }
                    }else {
                        SmsLoginLauncher.launch(activity);
                    }
                }
            });
        }
    }
    /**
     * Unlike `startOneClickLogin`, this checks neither the app key nor `canUseMobVerify`, so the
     * caller must already know verification is usable. With no history it opens the page without a
     * back button.
     */
    public static void startLogin(final Activity activity){
        //判断历史
        if (DyMobApi.hasMobHistory(activity)){
            PhoneLoginDialog.open(activity,true);
        }else{
            openVerifyPage(activity);
        }
    }

    /**
     * 打开一键登录授权页，底部提供联系客服和微信登录入口
     */
    public static void openVerifyPage(final Activity activity){
        //顶部标题横条
        View viewTitleBg = new View(activity);
        // The title strip is a plain view with a rounded-top background. Only its height, 40dp, is
        // set; its width stays `WRAP_CONTENT` under the `RelativeLayout` params.
        viewTitleBg.setBackgroundResource(ResourceUtils.getDrawable(activity,"dy_grey_c_6_top_bg"));
        android.widget.RelativeLayout.LayoutParams viewTitleBgLp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewTitleBgLp.height = DensityUtils.dip2px(40);
        viewTitleBg.setLayoutParams(viewTitleBgLp);

        //手机快速登录 标题
        TextView tv_title = new TextView(activity);
        tv_title.setText("手机号快速登录");
        android.widget.RelativeLayout.LayoutParams tv_title_lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // `CENTER_IN_PARENT` places the title in the middle of the title bar area the SDK
        // provides, both horizontally and vertically.
        tv_title_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_title.setTextSize(16);
        tv_title.setLayoutParams(tv_title_lp);
        List<View> titleBarTopViewList = new ArrayList<View>();
        titleBarTopViewList.add(viewTitleBg);
        titleBarTopViewList.add(tv_title);
        // The listener is required by `addTitleBarCustomizedUi` but does nothing, because neither
        // title view is meant to be clickable on this page.
        CustomUIRegister.addTitleBarCustomizedUi(titleBarTopViewList, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        //底部
        //分割线
        View view_b = new View(activity);
        // The divider is 160dp wide and centered, 50dp below the top of the custom area. Its
        // height is a raw value of 1 pixel, not converted with `dip2px`, so it stays one pixel
        // thick on every screen density.
        android.widget.RelativeLayout.LayoutParams lp_b = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b.topMargin = DensityUtils.dip2px(50);
        lp_b.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_b.width = DensityUtils.dip2px(160);
        lp_b.height = 1;
        view_b.setLayoutParams(lp_b);

        //客服图标
        final ImageView iv_kefu = new ImageView(activity);
        // The icon sits 16dp from the left and the text 33dp from the left. Both use a 12dp bottom
        // margin, so they form one row, and the text starts 17dp further right than the icon to
        // leave room for it.
        iv_kefu.setImageResource(ResourceUtils.getDrawable(activity,"dy_sdk_bottom_kefu"));
        android.widget.RelativeLayout.LayoutParams lp_b_kefu = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_kefu.bottomMargin = DensityUtils.dip2px(12);
        lp_b_kefu.leftMargin = DensityUtils.dip2px(16);
        lp_b_kefu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iv_kefu.setLayoutParams(lp_b_kefu);

        //联系客服文字
        final TextView tv_kefu = new TextView(activity);
        tv_kefu.setText("联系客服");
        // `ResourceUtils.getColor` returns a resource id, not a color value, so
        // `Resources.getColor` turns it into the actual color for `setTextColor`.
        tv_kefu.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity,"dy_theme_blue")));
        tv_kefu.setTextSize(12);
        android.widget.RelativeLayout.LayoutParams lp_b_tv_kefu = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_tv_kefu.bottomMargin = DensityUtils.dip2px(12);
        lp_b_tv_kefu.leftMargin = DensityUtils.dip2px(33);
        lp_b_tv_kefu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_kefu.setLayoutParams(lp_b_tv_kefu);

        //底部版本号
        final TextView tv_version = new TextView(activity);
        // Shows "v" followed by the core SDK version. Its bottom margin is 11dp rather than 12dp,
        // and it is centered horizontally between the left and right entry pairs.
        tv_version.setText("v"+DyApiCore.getInstance().getSdkVersion());
        tv_version.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity,"dy_theme_grey_light")));
        tv_version.setTextSize(12);
        android.widget.RelativeLayout.LayoutParams lp_b_tv_vers = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_tv_vers.bottomMargin = DensityUtils.dip2px(11);
        lp_b_tv_vers.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_b_tv_vers.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_version.setLayoutParams(lp_b_tv_vers);

        //微信登录图标
        final ImageView iv_wx = new ImageView(activity);
        // The WeChat icon is fixed at 15x15dp with a 67dp right margin, while its text has a 16dp
        // right margin. Both align to the right edge, so the icon sits left of the text.
        iv_wx.setImageResource(ResourceUtils.getDrawable(activity,"dy_sdk_bottom_wx_icon"));
        android.widget.RelativeLayout.LayoutParams lp_b_wx = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_wx.bottomMargin = DensityUtils.dip2px(12);
        lp_b_wx.rightMargin = DensityUtils.dip2px(67);
        lp_b_wx.width = DensityUtils.dip2px(15);
        lp_b_wx.height = DensityUtils.dip2px(15);
        lp_b_wx.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_b_wx.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_wx.setLayoutParams(lp_b_wx);

        //微信登录
        final TextView tv_wx = new TextView(activity);
        tv_wx.setText("微信登录");
        tv_wx.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity,"dy_theme_blue")));
        tv_wx.setTextSize(12);
        android.widget.RelativeLayout.LayoutParams lp_b_tv_wx = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_tv_wx.bottomMargin = DensityUtils.dip2px(12);
        lp_b_tv_wx.rightMargin = DensityUtils.dip2px(16);
        lp_b_tv_wx.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_b_tv_wx.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_wx.setLayoutParams(lp_b_tv_wx);

        // The divider and version label are always added. The customer-service and WeChat pairs
        // are added only when a WeChat app id is configured, so without one the customer-service
        // entry is hidden too.
        List<View> btmTopViewList = new ArrayList<View>();
        btmTopViewList.add(view_b);
        if(!TextUtils.isEmpty(DyApiCore.getInstance().getWeiXinAppId())){
            btmTopViewList.add(iv_kefu);
            btmTopViewList.add(tv_kefu);
            btmTopViewList.add(iv_wx);
            btmTopViewList.add(tv_wx);
        }
        btmTopViewList.add(tv_version);
        // Clicks are matched by object identity against `tv_wx` and `tv_kefu`. The two icons are
        // registered but match neither check, so tapping them has no effect.
        CustomUIRegister.addCustomizedUi(btmTopViewList, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any loading dialog left from the identification step before another
                // screen opens over it.
                LoadingDialogHelper.dismiss();
                if (view == tv_wx) {
                    // The WeChat dialog is shown first and then the authorization page is closed,
                    // so there is always a login screen on display.
                    WeixinLoginDialog.show(activity);
                    SecVerify.finishOAuthPage();
                }else if (view == tv_kefu) {
                    // Customer service opens on the last activity tracked by `DyApiCore`, not on
                    // the `activity` argument. It is skipped when that activity is null or
                    // finishing, and the authorization page stays open in that case.
                    Activity tempActivity = DyApiCore.getInstance().getLastActivity();
                    if (tempActivity != null && !tempActivity.isFinishing()){
                        AppIdentity.openCustomerService(tempActivity);
                    }
                }
            }
        });


        // Portrait settings for the authorization dialog. It is a 280x300 dialog with the number
        // offset 30, the vendor slogan at 75, the login button at 120 and the agreement text at
        // 180. The bottom views above are positioned by their own margins inside this dialog, so
        // changing the dialog size or offsets can make them overlap.
        UiSettings uiSetting = new UiSettings.Builder()
                .setDialogMaskBackgroundClickClose(false)
                //logo图片是否隐藏
                .setLogoHidden(true)
                //导航栏关闭按钮是否隐藏
                .setNavCloseImgHidden(true)
                //主题风格，true为亮色主题
                .setDialogTheme(true)
                .setFullScreen(true)
                //弹窗是否显示在底部
                .setDialogAlignBottom(false)
                //登录按钮文本内容
                .setLoginBtnTextId("本机号码一键登录")
                //登录按钮垂直偏移距离
                .setLoginBtnOffsetY(120)
                //登录按钮高
                .setLoginBtnHeight(40)
                //登录按钮宽
                .setLoginBtnWidth(220)
                //登录按钮背景图片
                .setLoginBtnImgId(ResourceUtils.getDrawable(activity,"dy_sdk_blue_c_22_bg"))
                //手机号字体大小
                .setNumberSizeId(30)
                //手机号字体颜色
                .setNumberColorId(ResourceUtils.getColor(activity,"dy_theme_blue"))
                //手机号垂直偏移距离
                .setNumberOffsetY(30)
                //认证厂商slogan偏移距离及大小
                .setSloganOffsetY(75)
                .setSloganTextSize(14)
                //认证厂商slogan颜色
                .setSloganTextColor(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //切换账号按钮是否隐藏
                .setSwitchAccHidden(true)
                //弹窗宽度
                .setDialogWidth(280)
                //弹窗高度
                .setDialogHeight(300)
                //协议checkbox默认状态
                .setCheckboxDefaultState(true)
                //协议的基础文字颜色
                .setAgreementBaseTextColorId(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //协议的文字颜色
                .setAgreementColorId(ResourceUtils.getColor(activity,"dy_theme_grey_dark"))
                .setCusAgreementNameId1("星河用户服务协议")
                .setCusAgreementUrl1(ApiUrls.buildUrl(ApiUrls.AGREEMENT_PATH))
                .setAgreementGravityLeft(true)
                //协议checkbox选中、未选中的图片
                .setCheckboxImgId(ResourceUtils.getDrawable(activity,"dy_protocol_checkbox"))
                //弹窗背景
                .setBackgroundImgId(ResourceUtils.getDrawable(activity,"dy_white_c_6_bg"))
                .setAgreementTextSize(11)
                .setAgreementOffsetY(180)
                .setFinishActivityTransitionAnim(0, 0)
                //是否使用转场动画
                .setTranslateAnim(false)
                .build();
        // Landscape counterpart with the same values, except that the number is placed with
        // `setNumberOffsetX(55)` instead of a vertical offset. The two builders are kept separate,
        // so a layout change has to be made in both.
        LandUiSettings landSettings = new LandUiSettings.Builder()
                .setDialogMaskBackgroundClickClose(false)
                //logo图片是否隐藏
                .setLogoHidden(true)
                //导航栏关闭按钮是否隐藏
                .setNavCloseImgHidden(true)
                //主题风格，true为亮色主题
                .setDialogTheme(true)
                //弹窗是否显示在底部
                .setDialogAlignBottom(false)
                .setFullScreen(true)
                //登录按钮文本内容
                .setLoginBtnTextId("本机号码一键登录")
                //登录按钮垂直偏移距离
                .setLoginBtnOffsetY(120)
                //登录按钮高
                .setLoginBtnHeight(40)
                //登录按钮宽
                .setLoginBtnWidth(220)
                //登录按钮背景图片
                .setLoginBtnImgId(ResourceUtils.getDrawable(activity,"dy_sdk_blue_c_22_bg"))
                //手机号字体大小
                .setNumberSizeId(30)
                //手机号字体颜色
                .setNumberColorId(ResourceUtils.getColor(activity,"dy_theme_blue"))
                //手机号左右偏移距离
                .setNumberOffsetX(55)
                //认证厂商slogan垂直偏移距离
                .setSloganOffsetY(75)
                //认证厂商slogan大小
                .setSloganTextSize(14)
                //认证厂商slogan颜色
                .setSloganTextColor(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //切换账号按钮是否隐藏
                .setSwitchAccHidden(true)
                //横屏模式下，弹窗宽度
                .setDialogWidth(280)
                //横屏模式下，弹窗高度
                .setDialogHeight(300)
                //协议checkbox默认状态
                .setCheckboxDefaultState(true)
                //协议的基础文字颜色
                .setAgreementBaseTextColorId(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //协议的文字颜色
                .setAgreementColorId(ResourceUtils.getColor(activity,"dy_theme_grey_dark"))
                //自定义协议1名称
                .setCusAgreementNameId1("星河用户服务协议")
                //自定义协议1网址
                .setCusAgreementUrl1(ApiUrls.buildUrl(ApiUrls.AGREEMENT_PATH))
                //协议左对齐，协议checkbox选中、未选中的图片
                .setAgreementGravityLeft(true)
                .setCheckboxImgId(ResourceUtils.getDrawable(activity,"dy_protocol_checkbox"))
                .setBackgroundImgId(ResourceUtils.getDrawable(activity,"dy_white_c_6_bg"))
                .setAgreementTextSize(11)
                .setAgreementOffsetY(180)
                .setFinishActivityTransitionAnim(0, 0)
                //是否使用转场动画
                .setTranslateAnim(false)
                .build();
        // Settings and the "other login" auto-finish flag are registered globally before `verify`,
        // which builds the page from them. `refreshOAuthPage` at the end redraws a page that may
        // already be showing.
        SecVerify.setUiSettings(uiSetting);
        SecVerify.setLandUiSettings(landSettings);
        SecVerify.otherLoginAutoFinishOAuthPage(true);

        // This loading message covers the number identification step. On success it is replaced
        // with a logging-in message rather than dismissed.
        LoadingDialogHelper.showWithMessage(activity, "正在识别手机号中...");
        // Exactly one of four outcomes ends the flow: completion, another login method, user
        // cancel, or failure. Each outcome handles the loading dialog.
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(VerifyResult data) {
                handleVerifyResult(data);
            }

            // Copies the three verification tokens into a `DyMobVerifyResult` and exchanges them
            // through `DyMobApi.getPhoneNum` for the phone number. The success path never
            // dismisses the loading dialog here; only the failure branch does.
            public void handleVerifyResult(VerifyResult data){
                LoadingDialogHelper.showWithMessage(activity, "正在登陆");
                String token = data.getToken();//取号token
                String opToken = data.getOpToken();//运营商token
                String operator = data.getOperator();//运营商信息

                DyMobVerifyResult dyVerifyResult = new DyMobVerifyResult();
                dyVerifyResult.setOperator(operator);
                dyVerifyResult.setOpToken(opToken);
                dyVerifyResult.setToken(token);

                DyMobApi.getPhoneNum(activity,dyVerifyResult,new OnPhoneCallback() {
                    @Override
                    public void onSuccess(String phone) {
                        // Both authorization pages build the `LoginCallback` and call `loginByMob`
                        // with the same literal arguments.
                        LoginCallback loginCallback = new LoginCallback(activity, "", "3", null);
                        new MemberApi().loginByMob(phone,"1",loginCallback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // When the number lookup fails, the toast shows the code and message
                        // together and the loading dialog is dismissed. No fallback screen is
                        // opened here, unlike the page with a back button.
                        ToastUtils.showCodeToast(code, msg);
                        LoadingDialogHelper.dismiss();
                    }
                });
            }

            @Override
            public void onOtherLogin() {//点击其他方式，对应页面处理逻辑
                // Because the other-login auto-finish flag is set above, the SDK closes the page
                // itself, so only the loading dialog needs clearing.
                LoadingDialogHelper.dismiss();
            }

            @Override
            public void onUserCanceled() {
                // A cancel shows a toast and then returns to account login.
                LoadingDialogHelper.dismiss();//用户取消后切换回账号登录
                ToastUtils.showLongToast("一键登录取消");
                AccountLoginDialog.show(activity);
            }

            @Override
            public void onFailure(VerifyException e) {
                LoadingDialogHelper.dismiss();

                // The toast text joins the code, the message and, when present, the cause's
                // message with no separators. The cause check avoids a `NullPointerException` on
                // `e.getCause().getMessage()`. Afterwards `OneKeyLoginDialog` is shown as the
                // fallback.
                if (e.getCause() != null){
                    ToastUtils.showLongToast(e.getCode()+e.getMessage()+e.getCause().getMessage());
                }else{
                    ToastUtils.showLongToast(e.getCode()+e.getMessage());
                }
                OneKeyLoginDialog.show(activity);
            }
        });

        //刷新授权页
        SecVerify.refreshOAuthPage();
    }
    /**
     * 打开带返回按钮的一键登录授权页，提供游客注册、设置密码注册和验证码登录入口
     */
    public static void openVerifyPageWithBack(final Activity activity){
        //顶部标题横条
        View viewTitleBg = new View(activity);
        // Same title strip as `openVerifyPage`, but this page also places a back button in the
        // title bar.
        viewTitleBg.setBackgroundResource(ResourceUtils.getDrawable(activity,"dy_grey_c_6_top_bg"));
        android.widget.RelativeLayout.LayoutParams viewTitleBgLp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewTitleBgLp.height = DensityUtils.dip2px(40);
        viewTitleBg.setLayoutParams(viewTitleBgLp);

        //头部返回按钮
        final ImageView iv = new ImageView(activity);
        // The back icon is 22x22dp with a 9dp margin on every side: 9 + 22 + 9 = 40dp, which
        // matches the 40dp title strip height.
        iv.setImageResource(ResourceUtils.getDrawable(activity,"dy_sdk_back"));
        android.widget.RelativeLayout.LayoutParams iv_lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iv_lp.height = DensityUtils.dip2px(22);
        iv_lp.width = DensityUtils.dip2px(22);
        int margin = DensityUtils.dip2px(9);
        iv_lp.setMargins(margin,margin,margin,margin);
        iv.setLayoutParams(iv_lp);

        //手机快速登录 标题
        TextView tv_title = new TextView(activity);
        tv_title.setText("手机号快速登录");
        android.widget.RelativeLayout.LayoutParams tv_title_lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv_title_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_title.setTextSize(16);
        tv_title.setLayoutParams(tv_title_lp);
        List<View> titleBarTopViewList = new ArrayList<View>();
        titleBarTopViewList.add(viewTitleBg);
        titleBarTopViewList.add(iv);
        titleBarTopViewList.add(tv_title);
        // This title listener is active, unlike the one in `openVerifyPage`, because the back icon
        // is clickable.
        CustomUIRegister.addTitleBarCustomizedUi(titleBarTopViewList, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the authorization page, clears the loading dialog and reopens
                // account login. This matches what happens when the user cancels.
                if (view == iv) {
                    SecVerify.finishOAuthPage();
                    LoadingDialogHelper.dismiss();
                    AccountLoginDialog.show(activity);
                }
            }
        });


        //底部
        //分割线
        View view_b = new View(activity);
        android.widget.RelativeLayout.LayoutParams lp_b = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The divider sits 70dp down here instead of 50dp, leaving room for the guest-registration
        // link placed 110dp down and centered below it.
        lp_b.topMargin = DensityUtils.dip2px(70);
        lp_b.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_b.width = DensityUtils.dip2px(160);
        lp_b.height = 1;
        view_b.setLayoutParams(lp_b);

        final TextView tv_guest = new TextView(activity);
        tv_guest.setText("游客注册登录");
        tv_guest.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity,"dy_theme_blue")));
        tv_guest.setTextSize(16);
        android.widget.RelativeLayout.LayoutParams lp_b_tv_guest = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_tv_guest.topMargin = DensityUtils.dip2px(110);
        lp_b_tv_guest.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_guest.setLayoutParams(lp_b_tv_guest);

        //箭头（未加入布局）
        final ImageView iv_arrow = new ImageView(activity);
        iv_arrow.setImageResource(ResourceUtils.getDrawable(activity,"dy_sdk_login_arrow_down"));
        android.widget.RelativeLayout.LayoutParams lp_b_arrow = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_arrow.topMargin = DensityUtils.dip2px(43);
        lp_b_arrow.rightMargin = DensityUtils.dip2px(38);
        lp_b_arrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_arrow.setLayoutParams(lp_b_arrow);

        //设置密码注册图标
        final ImageView iv_account = new ImageView(activity);
        // The password-registration icon and text use the same left-side geometry as the
        // customer-service pair on the other page: 16dp and 33dp from the left, 12dp from the
        // bottom.
        iv_account.setImageResource(ResourceUtils.getDrawable(activity,"dy_sdk_bottom_account"));
        android.widget.RelativeLayout.LayoutParams lp_b_mm = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_mm.bottomMargin = DensityUtils.dip2px(12);
        lp_b_mm.leftMargin = DensityUtils.dip2px(16);
        lp_b_mm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iv_account.setLayoutParams(lp_b_mm);

        final TextView tv_account = new TextView(activity);
        tv_account.setText("设置密码注册");
        tv_account.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity,"dy_theme_blue")));
        tv_account.setTextSize(12);
        android.widget.RelativeLayout.LayoutParams lp_b_tv_account = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_tv_account.bottomMargin = DensityUtils.dip2px(12);
        lp_b_tv_account.leftMargin = DensityUtils.dip2px(33);
        lp_b_tv_account.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_account.setLayoutParams(lp_b_tv_account);

        //底部版本号
        final TextView tv_version = new TextView(activity);
        tv_version.setText("v"+DyApiCore.getInstance().getSdkVersion());
        tv_version.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity,"dy_theme_grey_light")));
        tv_version.setTextSize(12);
        android.widget.RelativeLayout.LayoutParams lp_b_tv_vers = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_tv_vers.bottomMargin = DensityUtils.dip2px(11);
        lp_b_tv_vers.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_b_tv_vers.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_version.setLayoutParams(lp_b_tv_vers);

        //手机登录图标
        final ImageView iv_phone = new ImageView(activity);
        iv_phone.setImageResource(ResourceUtils.getDrawable(activity,"dy_sdk_bottom_phone"));
        android.widget.RelativeLayout.LayoutParams lp_b_phone = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_phone.bottomMargin = DensityUtils.dip2px(12);
        // The phone icon's right margin is 75dp, against 67dp for the WeChat icon on the other
        // page. This leaves room for the wider code-login text beside it.
        lp_b_phone.rightMargin = DensityUtils.dip2px(75);
        lp_b_phone.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_b_phone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_phone.setLayoutParams(lp_b_phone);

        //手机登录
        final TextView tv_phone = new TextView(activity);
        tv_phone.setText("验证码登录");
        tv_phone.setTextColor(activity.getResources().getColor(ResourceUtils.getColor(activity,"dy_theme_blue")));
        tv_phone.setTextSize(12);
        android.widget.RelativeLayout.LayoutParams lp_b_tv_phone = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_b_tv_phone.bottomMargin = DensityUtils.dip2px(12);
        lp_b_tv_phone.rightMargin = DensityUtils.dip2px(16);
        lp_b_tv_phone.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_b_tv_phone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_phone.setLayoutParams(lp_b_tv_phone);

        // Every bottom view is added unconditionally here; there is no WeChat app id check on this
        // page.
        List<View> btmTopViewList = new ArrayList<View>();
        btmTopViewList.add(view_b);
        btmTopViewList.add(tv_guest);
        btmTopViewList.add(iv_account);
        btmTopViewList.add(tv_account);
        btmTopViewList.add(iv_phone);
        btmTopViewList.add(tv_phone);
        btmTopViewList.add(tv_version);
        CustomUIRegister.addCustomizedUi(btmTopViewList, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
                // Each entry opens its own screen, clears the loading dialog and then closes the
                // authorization page, so the new screen is already up when the page goes away.
                if (view == tv_guest) {
                    GuestRegisterHelper.start(activity);
                    LoadingDialogHelper.dismiss();
                    SecVerify.finishOAuthPage();
                }  else if (view == iv_account || view == tv_account) {
                    // Both the icon and the text of each pair trigger the same action. This
                    // differs from `openVerifyPage`, where only the text views respond.
                    RegisterLauncher.launch(activity);
                    LoadingDialogHelper.dismiss();
                    SecVerify.finishOAuthPage();
                } else if (view == iv_phone || view == tv_phone) {
                    SmsLoginLauncher.launch(activity);
                    LoadingDialogHelper.dismiss();
                    SecVerify.finishOAuthPage();
                }
            }
        });


        // Differs from `openVerifyPage` in two ways. The login button offset is 140 instead of
        // 120, pushing it below the guest link and 70dp divider. This portrait builder also does
        // not call `setFullScreen`, while the landscape one does.
        UiSettings uiSetting = new UiSettings.Builder()
                .setDialogMaskBackgroundClickClose(false)
                //logo图片是否隐藏
                .setLogoHidden(true)
                //导航栏关闭按钮是否隐藏
                .setNavCloseImgHidden(true)
                //主题风格，true为亮色主题
                .setDialogTheme(true)
                //弹窗是否显示在底部
                .setDialogAlignBottom(false)
                //登录按钮文本内容
                .setLoginBtnTextId("本机号码一键登录")
                //登录按钮垂直偏移距离
                .setLoginBtnOffsetY(140)
                //登录按钮高
                .setLoginBtnHeight(40)
                //登录按钮宽
                .setLoginBtnWidth(220)
                //登录按钮背景图片
                .setLoginBtnImgId(ResourceUtils.getDrawable(activity,"dy_sdk_blue_c_22_bg"))
                //手机号字体大小
                .setNumberSizeId(30)
                //手机号字体颜色
                .setNumberColorId(ResourceUtils.getColor(activity,"dy_theme_blue"))
                //手机号垂直偏移距离
                .setNumberOffsetY(30)
                //认证厂商slogan偏移距离及大小
                .setSloganOffsetY(75)
                .setSloganTextSize(14)
                //认证厂商slogan颜色
                .setSloganTextColor(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //切换账号按钮是否隐藏
                .setSwitchAccHidden(true)
                //弹窗宽度
                .setDialogWidth(280)
                //弹窗高度
                .setDialogHeight(300)
                //协议checkbox默认状态
                .setCheckboxDefaultState(true)
                //协议的基础文字颜色
                .setAgreementBaseTextColorId(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //协议的文字颜色
                .setAgreementColorId(ResourceUtils.getColor(activity,"dy_theme_grey_dark"))
                .setCusAgreementNameId1("星河用户服务协议")
                .setCusAgreementUrl1(ApiUrls.buildUrl(ApiUrls.AGREEMENT_PATH))
                .setAgreementGravityLeft(true)
                //协议checkbox选中、未选中的图片
                .setCheckboxImgId(ResourceUtils.getDrawable(activity,"dy_protocol_checkbox"))
                //弹窗背景
                .setBackgroundImgId(ResourceUtils.getDrawable(activity,"dy_white_c_6_bg"))
                .setAgreementTextSize(11)
                .setAgreementOffsetY(180)
                .setFinishActivityTransitionAnim(0, 0)
                //是否使用转场动画
                .setTranslateAnim(false)
                .build();
        LandUiSettings landSettings = new LandUiSettings.Builder()
                .setDialogMaskBackgroundClickClose(false)
                //logo图片是否隐藏
                .setLogoHidden(true)
                //导航栏关闭按钮是否隐藏
                .setNavCloseImgHidden(true)
                //主题风格，true为亮色主题
                .setDialogTheme(true)
                //弹窗是否显示在底部
                .setDialogAlignBottom(false)
                .setFullScreen(true)
                //登录按钮文本内容
                .setLoginBtnTextId("本机号码一键登录")
                //登录按钮垂直偏移距离
                .setLoginBtnOffsetY(140)
                //登录按钮高
                .setLoginBtnHeight(40)
                //登录按钮宽
                .setLoginBtnWidth(220)
                //登录按钮背景图片
                .setLoginBtnImgId(ResourceUtils.getDrawable(activity,"dy_sdk_blue_c_22_bg"))
                //手机号字体大小
                .setNumberSizeId(30)
                //手机号字体颜色
                .setNumberColorId(ResourceUtils.getColor(activity,"dy_theme_blue"))
                //手机号左右偏移距离
                .setNumberOffsetX(55)
                //认证厂商slogan垂直偏移距离
                .setSloganOffsetY(75)
                //认证厂商slogan大小
                .setSloganTextSize(14)
                //认证厂商slogan颜色
                .setSloganTextColor(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //切换账号按钮是否隐藏
                .setSwitchAccHidden(true)
                //横屏模式下，弹窗宽度
                .setDialogWidth(280)
                //横屏模式下，弹窗高度
                .setDialogHeight(300)
                //协议checkbox默认状态
                .setCheckboxDefaultState(true)
                //协议的基础文字颜色
                .setAgreementBaseTextColorId(ResourceUtils.getColor(activity,"dy_theme_grey_light"))
                //协议的文字颜色
                .setAgreementColorId(ResourceUtils.getColor(activity,"dy_theme_grey_dark"))
                //自定义协议1名称
                .setCusAgreementNameId1("星河用户服务协议")
                //自定义协议1网址
                .setCusAgreementUrl1(ApiUrls.buildUrl(ApiUrls.AGREEMENT_PATH))
                //协议左对齐，协议checkbox选中、未选中的图片
                .setAgreementGravityLeft(true)
                .setCheckboxImgId(ResourceUtils.getDrawable(activity,"dy_protocol_checkbox"))
                .setBackgroundImgId(ResourceUtils.getDrawable(activity,"dy_white_c_6_bg"))
                .setAgreementTextSize(11)
                .setAgreementOffsetY(180)
                .setFinishActivityTransitionAnim(0, 0)
                //是否使用转场动画
                .setTranslateAnim(false)
                .build();
        // `openVerifyPage` does not call `setDebugMode`; this flow turns on debug mode before
        // registering its settings.
        SecVerify.setDebugMode(true);
        SecVerify.setUiSettings(uiSetting);
        SecVerify.setLandUiSettings(landSettings);
        SecVerify.otherLoginAutoFinishOAuthPage(true);

        LoadingDialogHelper.showWithMessage(activity, "正在识别手机号中...");
        // The outcomes here lead to different fallbacks than in `openVerifyPage`. Failures go to
        // SMS login instead of `OneKeyLoginDialog`, and a cancel shows no toast.
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(final VerifyResult data) {
                handleVerifyResult(data);
            }

            public void handleVerifyResult(VerifyResult data){
                LoadingDialogHelper.showWithMessage(activity, "正在登陆");
                String token = data.getToken();//取号token
                String opToken = data.getOpToken();//运营商token
                String operator = data.getOperator();//运营商信息

                DyMobVerifyResult dyVerifyResult = new DyMobVerifyResult();
                dyVerifyResult.setOperator(operator);
                dyVerifyResult.setOpToken(opToken);
                dyVerifyResult.setToken(token);

                // Logs the operator string at info level with the tag "json" before the phone
                // number is requested.
                Log.i("json","operator = "+operator);


                DyMobApi.getPhoneNum(activity,dyVerifyResult,new OnPhoneCallback() {
                    @Override
                    public void onSuccess(String phone) {
                        LoginCallback loginCallback = new LoginCallback(activity, "", "3", null);
                        new MemberApi().loginByMob(phone,"1",loginCallback);
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        // After a failed number lookup, the user sees the code and message and is
                        // then sent to SMS login, so the flow always ends on a usable screen.
                        ToastUtils.showCodeToast(code, msg);
                        LoadingDialogHelper.dismiss();
                        SmsLoginLauncher.launch(activity);
                    }
                });
            }

            @Override
            public void onOtherLogin() {//点击其他方式，对应页面处理逻辑
                // The SDK closes the page because of the auto-finish flag set above, so only the
                // loading dialog is cleared here.
                LoadingDialogHelper.dismiss();
            }

            @Override
            public void onUserCanceled() {
                LoadingDialogHelper.dismiss();//用户取消后切换回账号登录
                // A cancel returns to account login silently, the same as the back button in the
                // title bar.
                AccountLoginDialog.show(activity);
            }

            @Override
            public void onFailure(VerifyException e) {
                LoadingDialogHelper.dismiss();
                // A verify failure opens SMS login without a toast. The code, message and cause
                // are written only to the log.
                SmsLoginLauncher.launch(activity);
                Log.i("json","mob message = "+e.getCode()+e.getMessage()+e.getCause());
            }
        });
    }

    /*
     * 以下为Mob网络授权相关处理的方法
     */
    /**
     * 获取Mob的APPKEY
     * @return
     */
    public static String getMobAppKey(Context context) {
        // Reads the app key from the app's config through `AppIdentity` and returns that value
        // as-is, so the result can be null or empty. `initPreVerify` and `startOneClickLogin` use
        // `DyMobApi.getMobAppKey` for the same emptiness check.
        return AppIdentity.getConfigValue(context, "Mob-AppKey");
    }

    /**
     * 获取Mob的APPSECRET
     * @return
     */
    public static String getMobAppSecret(Context context) {
        // Reads the app secret from the app's config through `AppIdentity` and returns it
        // unchanged, the same way as the key above.
        return AppIdentity.getConfigValue(context, "Mob-AppSecret");
    }

    /**
     * 网络授权判断：当前环境是否支持，出现异常时视为不支持
     * @return
     */
    public static boolean isMobVerifySupported(){
        // Any exception thrown by `isVerifySupport` is printed and turned into false, so callers
        // only ever get a boolean and never see an error.
        try{
            return SecVerify.isVerifySupport();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 一键登录号码：历史手机号的第一个，没有时返回null
     * @return
     */
    public static String getPhoneNumber(Context context) {
        // Returns the first entry of the saved phone history. A null or empty list returns null,
        // so callers must null-check the result before showing or using the number.
        List<String> historyPhoneList = DyMobApi.getHistoryPhoneList(context);
        if (historyPhoneList != null && historyPhoneList.size() > 0) {
            return historyPhoneList.get(0);
        }
        return null;
    }
}
