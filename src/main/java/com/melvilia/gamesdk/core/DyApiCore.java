/*
 * Central SDK logic behind DyApiImpl, held in one lazily created instance. init hands the
 * application to the helper singletons and reads WeChat settings, and the lifecycle calls keep
 * currentActivity on the activity last created or resumed. login chooses auto login, Mob phone
 * login or the account dialog, and login paths report to postLoginResult, which answers the game's
 * OnLoginCallback and may start the anti-addiction timer. pay stores the OnPayCallback and opens a
 * pay dialog, which handlePayResult or cancelPay answers later. Other methods forward to
 * MemberApi, WxLoginManager or preferences and turn server json into callback results.
 */
package com.melvilia.gamesdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.gamesdk.SdkConfig;
import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.app.ApplicationHolder;
import com.melvilia.gamesdk.core.MetaKeys;
import com.melvilia.gamesdk.core.report.DeviceInfoUploader;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.indulge.IndulgeManager;
import com.melvilia.gamesdk.login.phone.MobLoginHelper;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.OnBindWeiXinCallback;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.openapi.OnCheckBindWxCallback;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnOAIDCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.pay.PayDialog;
import com.melvilia.gamesdk.pay.PayProcessDialog;
import com.melvilia.gamesdk.security.LoginLogUploader;
import com.melvilia.gamesdk.security.RiskDialog;
import com.melvilia.gamesdk.ui.dialog.VerifyRealNameDialog;
import com.melvilia.gamesdk.ui.login.AccountLoginDialog;
import com.melvilia.gamesdk.ui.login.LoginCallback;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.AutoLoginManager;
import com.melvilia.gamesdk.util.CustomerServiceConfig;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LogUtils;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.util.StorageUtils;
import com.melvilia.gamesdk.wx.WxLoginManager;
import com.melvilia.gamesdk.wx.WxUserInfo;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK的实现，DyApiImpl 的每个方法都转到这里。一个进程只有一个实例。
 */
public class DyApiCore {

    /**
     * 本地产生的失败(取消登录、取消支付、未登录)使用的错误码
     */
    private static final String CODE_LOCAL_FAILURE = "-1";

    private static DyApiCore instance;

    /**
     * The activity of the last onCreate/onResume; onDestroy of that activity clears it.
     */
    private Activity currentActivity;

    /**
     * Only one login callback and one pay callback are held; each new setOnLoginCallback or pay
     * call replaces the previous one.
     */
    private OnLoginCallback loginCallback;
    private OnPayCallback payCallback;

    /**
     * Only stored here; getScreenOrientation hands it back unchanged.
     */
    private int screenOrientation;
    /**
     * On until a game turns it off. isAntiAddictionEnabled and isRealNameRequired both report it.
     */
    private boolean useSDKAntiAddiction = true;

    private String weiXinAppId;
    private String weiXinAppKey;
    /**
     * Set by setWeiXin; init then leaves the values a game gave in place of the manifest's.
     */
    private boolean weiXinSet;

    /**
     * The register response, kept until RegisterSuccessDialog's play button posts it.
     */
    private String extraInfo;

    private DyApiCore() {
    }

    public static DyApiCore getInstance() {
        if (instance == null) {
            instance = new DyApiCore();
        }
        return instance;
    }

    public void init(Application application) {
        init(application, false);
    }

    public void init(Application application, boolean isDebug) {
        // ApplicationHolder is set first, so later code that reads the application from it, such
        // as postLoginResult and ScreenUtils, finds it.
        ApplicationHolder.init(application);
        HttpClient.init(application);
        StorageUtils.init(application);
        // 微信参数: setWeiXin 设置过时不读取清单
        if (!weiXinSet) {
            weiXinAppId = AppIdentity.getConfigValue(application, MetaKeys.weixinAppIdKey);
            weiXinAppKey = AppIdentity.getConfigValue(application, MetaKeys.weixinAppKeyKey);
        }
        // Users are migrated during init, before login or its auto login can read them.
        UserInfoDao.getInstance(application).migrateUsers();
        new DeviceInfoUploader().uploadDeviceInfo();
        CustomerServiceConfig.getInstance().requestConfig();
        MobLoginHelper.initPreVerify(application);
    }

    public void onCreate(Activity activity) {
        // Both onCreate and onResume set the current activity, so after a switch the activity
        // resumed last is used for the anti-addiction timer and exitProcess.
        currentActivity = activity;
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onFinish(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Only the activity held as current clears it; destroying an older activity after a newer
        // one resumed leaves the newer one in place and the timer running.
        if (activity != null && activity == currentActivity) {
            currentActivity = null;
            IndulgeManager.getInstance().stopTimer();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getLastActivity() {
        return currentActivity;
    }

    /*
     * ====================登录============
     */

    public void setOnLoginCallback(OnLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void login(Activity activity, boolean isChangeAccountLogin) {
        AutoLoginManager autoLoginManager = new AutoLoginManager();
        // isChangeAccountLogin true skips any saved login; the example passes true from onLogout
        // to show the login screen again.
        if (!isChangeAccountLogin && autoLoginManager.isLoggedIn(activity)) {
            // 有保存的登录，自动登录
            autoLoginManager.startAutoLogin(activity);
        } else if (!TextUtils.isEmpty(DyMobApi.getMobAppKey(activity))) {
            // 配置了Mob，手机号登录
            MobLoginHelper.startLogin(activity);
        } else {
            AccountLoginDialog.show(activity);
        }
        // The risk check runs after every path starts, including auto login.
        checkRisk(activity);
    }

    /**
     * Shows RiskDialog for the first risk found.
     */
    private void checkRisk(Activity activity) {
        // findRisk returns null when it finds nothing, and then no dialog is shown.
        String msg = RiskDialog.findRisk(activity);
        if (msg != null) {
            RiskDialog.showRiskDialog(activity, msg);
        }
    }

    /**
     * Every login path ends here with the server's json (or an error turned into json).
     */
    public void postLoginResult(String result) {
        LogUtils.log("json", "login result = " + result);
        // JsonUtils.isSuccess decides from the server's json; on failure the json's own code and
        // message go to the game.
        if (JsonUtils.isSuccess(result)) {
            if (loginCallback != null) {
                loginCallback.onLoginSuccess(result);
            }
            // Runs after the game's callback, so the game hears of success first, and it runs even
            // when no callback is set.
            new LoginLogUploader().uploadLoginLog(ApplicationHolder.getApplication());
            // 防沉迷: 未成年(或未实名)开始心跳
            if (isAntiAddictionEnabled() && !UserSession.getInstance().isAdult()) {
                // The timer is started on the current activity, which is null if none is held at
                // this moment.
                IndulgeManager.getInstance().startTimer(getCurrentActivity());
            }
        } else {
            if (loginCallback != null) {
                loginCallback.onLoginFailure(JsonUtils.getCode(result), JsonUtils.getMessage(result));
            }
        }
    }

    public void cancelLogin() {
        if (loginCallback != null) {
            // -1 marks a failure made locally, so it can be told apart from codes that came from
            // the server.
            loginCallback.onLoginFailure(CODE_LOCAL_FAILURE, "取消登录");
        }
    }

    public void loginOut() {
        UserSession.getInstance().logout();
        // The session and saved token are cleared and the timer stopped before the game's onLogout
        // runs, so a login started from onLogout begins from a clean state.
        PrefsUtils.putString(ApplicationHolder.getApplication(), PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
        IndulgeManager.getInstance().stopTimer();
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /*
     * ====================支付============
     */

    public void pay(Activity activity, DyPayInfo info, OnPayCallback payCallback) {
        // Replaces any earlier pay callback, so only the latest pay call hears a result.
        this.payCallback = payCallback;
        // 皮肤类型为1时使用新版支付界面
        if (UserSession.getInstance().getThemeType() == 1) {
            // Theme type 1 opens PayProcessDialog with PAY_TYPE.ALIPAY; any other theme value
            // opens PayDialog.
            PayProcessDialog.openPayProcessDialog(activity, info, PAY_TYPE.ALIPAY);
        } else {
            PayDialog.launch(activity, info);
        }
    }

    public void handlePayResult(PAY_TYPE payType, String result) {
        // Results that arrive when no pay call has set a callback are dropped.
        if (payCallback == null) {
            return;
        }
        if (JsonUtils.isSuccess(result)) {
            payCallback.onPaySuccess(result);
        } else {
            // A failed result passes the json's code and message, while cancelPay below uses the
            // local -1 code.
            payCallback.onPayFailure(JsonUtils.getCode(result), JsonUtils.getMessage(result));
        }
    }

    public void cancelPay(PAY_TYPE payType) {
        if (payCallback != null) {
            payCallback.onPayFailure(CODE_LOCAL_FAILURE, "取消支付");
        }
    }

    /*
     * ====================其他============
     */

    public void uploadRoleInfo(Context context, DyRoleInfo info) {
        if (info == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Every DyRoleInfo field is sent as a string: numeric getters go through String.valueOf,
        // so level 1 becomes "1", and a null string field is stored in the map as null.
        params.put("type", info.getType());
        params.put("roleId", info.getRoleId());
        params.put("roleName", info.getRoleName());
        params.put("roleLevel", String.valueOf(info.getRoleLevel()));
        params.put("zoneId", info.getZoneId());
        params.put("zoneName", info.getZoneName());
        params.put("professionId", String.valueOf(info.getProfessionId()));
        params.put("profession", info.getProfession());
        params.put("gender", info.getGender());
        params.put("vip", String.valueOf(info.getVip()));
        params.put("power", String.valueOf(info.getPower()));
        params.put("balanceId", String.valueOf(info.getBalanceId()));
        params.put("balanceName", info.getBalanceName());
        params.put("balanceNum", String.valueOf(info.getBalanceNum()));
        params.put("turn", String.valueOf(info.getTurn()));
        params.put("extra", info.getExtra());
        // The user key and game id come from the current UserSession, so the role is reported for
        // whoever is logged in at this moment.
        params.put("userKey", UserSession.getInstance().getUserKey());
        params.put("game_id", UserSession.getInstance().getGameId());
        new MemberApi().uploadRoleInfo(params);
    }

    public String getSdkVersion() {
        return SdkConfig.VERSION_NAME;
    }

    public void exist(Activity activity, final OnExitCallback onExitCallback) {
        // The game's onExit runs only on the confirm button; cancel gets no listener here.
        DialogHelper.showTwoButtonDialog(activity, "确定要退出游戏吗？", "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onExitCallback != null) {
                    onExitCallback.onExit();
                }
            }
        }, null);
    }

    /**
     * Finishes the current activity and ends the process.
     */
    public void exitProcess() {
        Activity activity = currentActivity;
        if (activity != null) {
            activity.finish();
        }
        // finish only schedules the activity to close, and killProcess then ends the process at
        // once.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /*
     * ====================实名认证============
     */

    public void getCertificationInfo(Activity activity, final OnCertificationCallback onCertificationCallback) {
        // Checked first so that no request goes out without a session; the callback gets -1 at
        // once.
        if (!UserSession.getInstance().isLoggedIn()) {
            onCertificationCallback.onCertificationFailure(CODE_LOCAL_FAILURE, "请先登录");
            return;
        }
        new MemberApi().fetchCurrentUserInfo(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtils.isSuccess(result)) {
                    JSONObject data = JsonUtils.getDataObject(result);
                    // optInt gives 0 for a missing key, so an answer without certif or age reports
                    // 0 for that value.
                    int certif = data.optInt("certif");
                    int age = data.optInt("age");
                    // The session is updated before the game hears, so UserSession reads made
                    // inside the callback see the new values.
                    UserSession.getInstance().setCertif(certif);
                    UserSession.getInstance().setAge(age);
                    onCertificationCallback.onCertificationSuccess(certif, age);
                } else {
                    onCertificationCallback.onCertificationFailure(JsonUtils.getCode(result), JsonUtils.getMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request errors are turned into a code and message by HttpErrorUtils.
                onCertificationCallback.onCertificationFailure(HttpErrorUtils.getErrorCode(ex), HttpErrorUtils.getErrorMessage(ex));
            }
        });
    }

    public void showCertificationDialog(Activity activity, OnCertificationCallback onCertificationCallback) {
        VerifyRealNameDialog.showVerifyRealName(activity, VerifyRealNameDialog.MODE_NEXT_VERIFY, onCertificationCallback);
    }

    public void setUseSDKAntiAddiction(boolean useSDKAntiAddiction) {
        // Read at each login result; changing it does not stop a timer that is already running.
        this.useSDKAntiAddiction = useSDKAntiAddiction;
    }

    public boolean isAntiAddictionEnabled() {
        return useSDKAntiAddiction;
    }

    public boolean isRealNameRequired() {
        return useSDKAntiAddiction;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * @deprecated SDK不再显示浮球，此设置不再生效
     */
    @Deprecated
    public void setIsShowFloatBall(boolean isShowFloatBall) {
    }

    /*
     * ====================微信============
     */

    public void setWeiXin(String appId, String appSecret) {
        // Values given here win over the manifest even if init runs later, because weiXinSet makes
        // init skip its reads.
        this.weiXinAppId = appId;
        this.weiXinAppKey = appSecret;
        this.weiXinSet = true;
    }

    public String getWeiXinAppId() {
        return weiXinAppId;
    }

    public String getWeiXinAppKey() {
        return weiXinAppKey;
    }

    public void loginWithWeiXin(final Activity activity) {
        WxLoginManager.getInstance().login(activity, new WxLoginManager.LoginListener() {
            @Override
            public void onSuccess(WxUserInfo userInfo) {
                // 微信授权成功后注册/登录SDK账号，结果由 LoginCallback 送到 postLoginResult
                new MemberApi().wxRegister(userInfo, new LoginCallback(activity, "", "4", null));
            }

            @Override
            public void onError(int code, String msg) {
                // WeChat's int code is passed as text, so -2 becomes "-2".
                if (loginCallback != null) {
                    loginCallback.onLoginFailure(String.valueOf(code), msg);
                }
            }
        });
    }

    public void bindWeiXin(Context context, final OnBindWeiXinCallback callback) {
        WxLoginManager.getInstance().login(context, new WxLoginManager.LoginListener() {
            @Override
            public void onSuccess(WxUserInfo userInfo) {
                // Binding starts only after WeChat auth succeeds, and the bind result's json
                // decides which of the callback's two methods runs.
                new MemberApi().bindWx(userInfo, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (JsonUtils.isSuccess(result)) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(JsonUtils.getCode(result), JsonUtils.getMessage(result));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        callback.onFailure(HttpErrorUtils.getErrorCode(ex), HttpErrorUtils.getErrorMessage(ex));
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // callback is used with no null check on any path here, so a callback must be
                // given.
                callback.onFailure(String.valueOf(code), msg);
            }
        });
    }

    /**
     * The response's data.is_bind is 1 for an account bound to WeChat.
     */
    public void checkBindWeiXin(Context context, final OnCheckBindWxCallback callback) {
        new MemberApi().checkWxBind(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtils.isSuccess(result)) {
                    // is_bind of 1 gives true; any other value, or a missing key read as 0, gives
                    // false.
                    callback.onSuccess(JsonUtils.getDataObject(result).optInt("is_bind") == 1);
                } else {
                    callback.onFailure(JsonUtils.getCode(result), JsonUtils.getMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onFailure(HttpErrorUtils.getErrorCode(ex), HttpErrorUtils.getErrorMessage(ex));
            }
        });
    }

    /*
     * ====================OAID============
     */

    public void setOAID(Context context, String oaid) {
        // Saved to preferences first so getOAID can return it later, then passed to DyIdApi.
        PrefsUtils.putString(context, PrefsUtils.KEY_OAID, oaid);
        DyIdApi.getApi().setOAID(context, oaid);
    }

    public void getOAID(Context context, OnOAIDCallback onOAIDCallback) {
        // Answers at once from preferences; if setOAID never ran, the default given here is
        // returned.
        onOAIDCallback.onOAID(PrefsUtils.getString(context, PrefsUtils.KEY_OAID, ""));
    }
}
