/*
 * Gives the game a single IDyApi object whose methods each hand their arguments to
 * DyApiCore.getInstance() and pass back whatever it returns. Login, payment, role reporting,
 * certification, orientation and the other settings therefore keep their state in DyApiCore, not
 * here. getDyApi makes that object on first use and returns it on every later call. Results that
 * are not return values come back through the callback objects the game passes in.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melvilia.gamesdk.core.DyApiCore;

/**
 * OpenApi 接口服务
 */
public final class DyApiImpl implements IDyApi {

    /**
     * Private constructor: the only instance comes from getDyApi. The class keeps no state of its
     * own, and every method forwards its arguments unchanged to the DyApiCore singleton.
     */
    private DyApiImpl() {
    }

    /**
     * Creates the instance only while the static field is still null, so the first call builds it
     * and every later call returns that same object.
     */
    public static IDyApi getDyApi() {
        if (dyApi == null) {
            dyApi = new DyApiImpl();
        }
        return dyApi;
    }

    /**
     * Typed as IDyApi rather than DyApiImpl, so getDyApi returns it without a cast; it stays null
     * until the first getDyApi call.
     */
    private static IDyApi dyApi;

    @Override
    public void init(Application application, boolean isDebug) {
        DyApiCore.getInstance().init(application, isDebug);
    }

    /**
     * This overload without the debug flag reaches the one-argument init on DyApiCore; it does not
     * pick a debug value here and call the two-argument form.
     */
    @Override
    public void init(Application application) {
        DyApiCore.getInstance().init(application);
    }

    /**
     * onCreate, onResume, onPause, onFinish and onDestroy each pass the host Activity to the
     * DyApiCore method of the same name.
     */
    @Override
    public void onCreate(Activity activity) {
        DyApiCore.getInstance().onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DyApiCore.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DyApiCore.getInstance().onPause(activity);
    }

    @Override
    public void onFinish(Activity activity) {
        DyApiCore.getInstance().onFinish(activity);
    }

    @Override
    public void login(Activity activity, boolean isChangeAccountLogin) {
        DyApiCore.getInstance().login(activity, isChangeAccountLogin);
    }

    @Override
    public void pay(Activity activity, DyPayInfo info, OnPayCallback payCallback) {
        DyApiCore.getInstance().pay(activity, info, payCallback);
    }

    @Override
    public void uploadRoleInfo(Context context, DyRoleInfo info) {
        DyApiCore.getInstance().uploadRoleInfo(context, info);
    }

    @Override
    public void setLoginCallback(OnLoginCallback loginCallback) {
        // setLoginCallback and setOnLoginCallback both reach DyApiCore.setOnLoginCallback, so
        // whichever is called last replaces the callback set by the other.
        DyApiCore.getInstance().setOnLoginCallback(loginCallback);
    }

    @Override
    public String getSdkVersion() {
        return DyApiCore.getInstance().getSdkVersion();
    }

    @Override
    public void exist(Activity activity, OnExitCallback onExitCallback) {
        DyApiCore.getInstance().exist(activity, onExitCallback);
    }

    @Override
    public void loginOut() {
        DyApiCore.getInstance().loginOut();
    }

    @Override
    public void onDestroy(Activity activity) {
        DyApiCore.getInstance().onDestroy(activity);
    }

    @Override
    public void getCertificationInfo(Activity activity, OnCertificationCallback onCertificationCallback) {
        DyApiCore.getInstance().getCertificationInfo(activity, onCertificationCallback);
    }

    @Override
    public void showCertificationDialog(Activity activity, OnCertificationCallback onCertificationCallback) {
        DyApiCore.getInstance().showCertificationDialog(activity, onCertificationCallback);
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        DyApiCore.getInstance().setScreenOrientation(screenOrientation);
    }

    @Override
    public void setUseSDKAntiAddiction(boolean useSDKAntiAddiction) {
        DyApiCore.getInstance().setUseSDKAntiAddiction(useSDKAntiAddiction);
    }

    @Override
    public void bindWeiXin(Context context, OnBindWeiXinCallback callback) {
        DyApiCore.getInstance().bindWeiXin(context,callback);
    }

    @Override
    public void checkBindWeiXin(Context context, OnCheckBindWxCallback callback) {
        DyApiCore.getInstance().checkBindWeiXin(context,callback);
    }

    @Override
    public int getScreenOrientation() {
        return DyApiCore.getInstance().getScreenOrientation();
    }

    @Override
    public void setOnLoginCallback(OnLoginCallback loginCallback) {
        DyApiCore.getInstance().setOnLoginCallback(loginCallback);
    }

    /**
     * setOAID hands a known value to DyApiCore, while getOAID returns nothing directly and answers
     * only through onOAIDCallback.
     */
    @Override
    public void setOAID(Context context, String oaid) {
        DyApiCore.getInstance().setOAID(context, oaid);
    }

    @Override
    public void getOAID(Context context, OnOAIDCallback onOAIDCallback) {
        DyApiCore.getInstance().getOAID(context, onOAIDCallback);
    }

    @Override
    public void setWeiXin(String appId, String appSecret) {
        DyApiCore.getInstance().setWeiXin(appId, appSecret);
    }

    @Override
    public void loginWithWeiXin(Activity activity) {
        DyApiCore.getInstance().loginWithWeiXin(activity);
    }

    /**
     * Still forwarded although marked deprecated, so existing callers keep reaching
     * DyApiCore.setIsShowFloatBall.
     */
    @Override
    @Deprecated
    public void setIsShowFloatBall(boolean isShowFloatBall) {
        DyApiCore.getInstance().setIsShowFloatBall(isShowFloatBall);
    }
}
