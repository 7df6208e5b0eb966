package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melvilia.gamesdk.core2.DyApiImpl2;

/**
 * OpenApi 接口服务
 */
public final class DyApiImpl implements IDyApi {

    /**
     * Private constructor: the only instance comes from getDyApi. The class keeps no state of its
     * own, and every method forwards its arguments unchanged to the DyApiImpl2 singleton.
     */
    private DyApiImpl() {
    }

    /**
     * Created on the first call and returned on every later call.
     */
    public static IDyApi getDyApi() {
        if (dyApi == null) {
            dyApi = new DyApiImpl();
        }
        return dyApi;
    }

    private static IDyApi dyApi;

    @Override
    public void init(Application application, boolean isDebug) {
        DyApiImpl2.getInstance().init(application, isDebug);
    }

    @Override
    public void init(Application application) {
        DyApiImpl2.getInstance().init(application);
    }

    @Override
    public void onCreate(Activity activity) {
        DyApiImpl2.getInstance().onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DyApiImpl2.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DyApiImpl2.getInstance().onPause(activity);
    }

    @Override
    public void onFinish(Activity activity) {
        DyApiImpl2.getInstance().onFinish(activity);
    }

    @Override
    public void login(Activity activity, boolean isChangeAccountLogin) {
        DyApiImpl2.getInstance().login(activity, isChangeAccountLogin);
    }

    @Override
    public void pay(Activity activity, DyPayInfo info, OnPayCallback payCallback) {
        DyApiImpl2.getInstance().pay(activity, info, payCallback);
    }

    @Override
    public void uploadRoleInfo(Context context, DyRoleInfo info) {
        DyApiImpl2.getInstance().uploadRoleInfo(context, info);
    }

    @Override
    public void setLoginCallback(OnLoginCallback loginCallback) {
        // setLoginCallback and setOnLoginCallback both reach DyApiImpl2.setOnLoginCallback, so
        // whichever is called last replaces the callback set by the other.
        DyApiImpl2.getInstance().setOnLoginCallback(loginCallback);
    }

    @Override
    public String getSdkVersion() {
        return DyApiImpl2.getInstance().getSdkVersion();
    }

    @Override
    public void exist(Activity activity, OnExitCallback onExitCallback) {
        // The method name exist matches the interface and DyApiImpl2. Renaming it here alone would
        // break callers.
        DyApiImpl2.getInstance().exist(activity, onExitCallback);
    }

    @Override
    public void loginOut() {
        DyApiImpl2.getInstance().loginOut();
    }

    @Override
    public void onDestroy(Activity activity) {
        DyApiImpl2.getInstance().onDestroy(activity);
    }

    @Override
    public void getCertificationInfo(Activity activity, OnCertificationCallback onCertificationCallback) {
        DyApiImpl2.getInstance().getCertificationInfo(activity, onCertificationCallback);
    }

    @Override
    public void showCertificationDialog(Activity activity, OnCertificationCallback onCertificationCallback) {
        DyApiImpl2.getInstance().showCertificationDialog(activity, onCertificationCallback);
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        DyApiImpl2.getInstance().setScreenOrientation(screenOrientation);
    }

    @Override
    public void setUseSDKAntiAddiction(boolean useSDKAntiAddiction) {
        DyApiImpl2.getInstance().setUseSDKAntiAddiction(useSDKAntiAddiction);
    }

    @Override
    public void bindWeiXin(Context context, OnBindWeiXinCallback callback) {
        DyApiImpl2.getInstance().bindWeiXin(context,callback);
    }

    @Override
    public void checkBindWeiXin(Context context, OnCheckBindWxCallback callback) {
        DyApiImpl2.getInstance().checkBindWeiXin(context,callback);
    }

    @Override
    public int getScreenOrientation() {
        return DyApiImpl2.getInstance().getScreenOrientation();
    }

    @Override
    public void setOnLoginCallback(OnLoginCallback loginCallback) {
        DyApiImpl2.getInstance().setOnLoginCallback(loginCallback);
    }

    @Override
    public void setOAID(Context context, String oaid) {
        DyApiImpl2.getInstance().setOAID(context, oaid);
    }

    @Override
    public void getOAID(Context context, OnOAIDCallback onOAIDCallback) {
        DyApiImpl2.getInstance().getOAID(context, onOAIDCallback);
    }

    @Override
    public void setWeiXin(String appId, String appSecret) {
        DyApiImpl2.getInstance().setWeiXin(appId, appSecret);
    }

    @Override
    public void loginWithWeiXin(Activity activity) {
        DyApiImpl2.getInstance().loginWithWeiXin(activity);
    }

    @Override
    @Deprecated
    public void setIsShowFloatBall(boolean isShowFloatBall) {
        // Deprecated in the interface but still forwarded, so existing callers keep their effect.
        DyApiImpl2.getInstance().setIsShowFloatBall(isShowFloatBall);
    }
}
