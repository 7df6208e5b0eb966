package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 接口定义
 */
public interface IDyApi {

    /**
     * 初始化SDK
     *
     * @param application 用来对sdk 初始化
     */
    void init(Application application);

    /**
     * Same as init(Application) plus a debug flag; DyApiImpl forwards each overload to the
     * matching one on DyApiCore. The interface also has two login-callback setters,
     * setLoginCallback and setOnLoginCallback, which end in the same call, so either replaces the
     * other.
     */
    void init(Application application, boolean isDebug);

    /**
     * SDK提供的一些处理事件
     *
     * @param activity 当前 Activity
     */
    void onCreate(Activity activity);

    /**
     * SDK提供的一些处理事件
     *
     * @param activity 当前 Activity
     */
    void onResume(Activity activity);

    /**
     * SDK提供的一些处理事件
     *
     * @param activity 当前 Activity
     */
    void onPause(Activity activity);

    /**
     * SDK提供的一些处理事件
     *
     * @param activity 当前 Activity
     */
    void onFinish(Activity activity);

    /**
     * 调用登录功能
     *
     * @param activity, 用来打开SDK使用的UI
     * @param isChangeAccountLogin 是否是切换账号登录
     */
    void login(Activity activity, boolean isChangeAccountLogin);


    /**
     * pay, 支付
     *
     * @param activity    , 用来打开SDK使用的UI界面
     * @param info        , 支付信息
     * @param payCallback , 支付的回调监听
     */
    void pay(Activity activity, DyPayInfo info, OnPayCallback payCallback);

    /**
     * 上传角色信息
     *
     * @param context,
     * @param info,
     */
    void uploadRoleInfo(Context context, DyRoleInfo info);

    /**
     * 设置登录回调接口
     *
     * @param loginCallback, <br> 获取到用户ID之类的信息
     */
    void setLoginCallback(OnLoginCallback loginCallback);

    /**
     * 获取SDK的版本号
     *
     * @return 返回版本号
     */
    String getSdkVersion();

    /**
     * SDK提供的退出功能接口
     *
     * @param activity           做界面
     * @param onExitCallback<br> 退出的回调接口
     */
    void exist(Activity activity, OnExitCallback onExitCallback);

    /**
     * 注销登录
     */
    void loginOut();

    /**
     * SDK提供的一些处理事件
     *
     * @param activity 当前 Activity
     */
    void onDestroy(Activity activity);

    /**
     * 获取认证信息
     *
     * @param context 当前 Activity
     */
    void getCertificationInfo(Activity activity, OnCertificationCallback onCertificationCallback);

    /**
     * 显示实名认证弹框
     *
     * @param activity 当前 Activity
     */
    void showCertificationDialog(Activity activity, OnCertificationCallback onCertificationCallback);

    /**
     * 设置屏幕方向
     *
     * @param screenOrientation
     */
    void setScreenOrientation(int screenOrientation);

    /**
     * 设置是否使用SDK的防沉迷功能
     *
     * @param useSDKAntiAddiction 是否使用SDK的防沉迷功能
     */
    void setUseSDKAntiAddiction(boolean useSDKAntiAddiction);

    /**
     * 绑定微信
     * @param context context
     * @param callback 回调
     */
    void bindWeiXin(Context context, OnBindWeiXinCallback callback);

    /**
     * 获取微信绑定状态
     * @param context context
     * @param callback 状态回调
     */
    void checkBindWeiXin(Context context, OnCheckBindWxCallback callback);

    /**
     * 获取屏幕方向
     * @return 方向
     */
    int getScreenOrientation();

    /**
     * 设置登录回调接口
     * @param loginCallback
     */
    void setOnLoginCallback(OnLoginCallback loginCallback);

    /**
     * 设置OAID
     * @param context   上下文
     * @param oaid      oaid编码
     */
    void setOAID(Context context, String oaid);

    /**
     * 获取OAID
     *
     * @param context          context
     * @param onOAIDCallback 回调
     */
    void getOAID(Context context, OnOAIDCallback onOAIDCallback);

    /**
     * 设置微信登录参数
     *
     * @param appId     appId
     * @param appSecret appSecret
     */
    void setWeiXin(String appId, String appSecret);

    /**
     * 微信登录
     *
     * @param activity the client activity.
     */
    void loginWithWeiXin(Activity activity);

    /**
     * @deprecated 设置是否显示浮球
     * @param isShowFloatBall true 显示 false 不显示
     */
    @Deprecated
    void setIsShowFloatBall(boolean isShowFloatBall);
}
