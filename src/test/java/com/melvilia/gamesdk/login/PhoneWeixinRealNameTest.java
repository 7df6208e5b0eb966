/*
 * Drives the SDK end to end under Robolectric for one-key phone login, WeChat login and binding,
 * and real-name certification. It checks both the dialogs the SDK opens and the requests the stub
 * server from SdkTestCase records. Each test calls start first, which sets up the app and
 * registers a login callback that appends to events. Later steps wait on the size of that list to
 * learn that an asynchronous login has finished. wechatAnswers plays WeChat's side of the auth
 * exchange, and dialogs are reached through ShadowDialog.getLatestDialog with their views looked
 * up by resource name.
 */
package com.melvilia.gamesdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.example.wxapi.WXEntryActivity;
import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnBindWeiXinCallback;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.openapi.OnCheckBindWxCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.ui.login.AccountLoginDialog;
import com.melvilia.gamesdk.ui.login.OneKeyLoginDialog;
import com.melvilia.gamesdk.ui.login.SmsLoginLauncher;
import com.melvilia.gamesdk.wx.WxLoginManager;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key phone login, WeChat login and binding, real-name certification. */
public class PhoneWeixinRealNameTest extends SdkTestCase {

    /**
     * Filled by the login callback in arrival order: "ok" on success, "code:message" on failure
     * and "logout", so tests can assert both how many callbacks came and in which order.
     */
    private final List<String> events = new ArrayList<>();
    private IDyApi api;
    private Activity activity;

    /**
     * When mobKey is false, any Mob-AppKey already in the metadata is left in place. A null sim
     * leaves the telephony shadow without a line number, which the fallback test relies on.
     */
    private void start(boolean mobKey, String sim) {
        if (mobKey) {
            app.getApplicationInfo().metaData.putString("Mob-AppKey", "mob-key");
        }
        setSim(sim);
        api = DyApiImpl.getDyApi();
        api.init(app);
        // The same activity is passed to onCreate and later to every login call, so it must exist
        // before any test step runs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.onCreate(activity);
        api.setLoginCallback(new OnLoginCallback() {
            public void onLoginSuccess(String result) {
                events.add("ok");
            }

            public void onLoginFailure(String code, String message) {
                events.add(code + ":" + message);
            }

            public void onLogout() {
                events.add("logout");
            }
        });
    }

    /**
     * Tests also call this in the middle of a run to simulate a different SIM number before the
     * next login.
     */
    private void setSim(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /** WeChat answers the auth request: from its own package, with its token, to the game's WXEntryActivity. */
    private void wechatAnswers(int errCode, String code) {
        // Builds a SendAuth response addressed to this app's WXEntryActivity and serializes it
        // into the bundle that MMessageActV2 carries.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The wrapper overrides only getPackageName, so the message appears to come from the
        // WeChat package while still starting activities through the shadow app.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // send only records the started intent on the shadow app. The test takes that intent, adds
        // the WeChat token under wx_token_key and launches WXEntryActivity with it, so the
        // response travels the same route a real answer would.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /**
     * Ids are resolved by name at run time through ResourceUtils, so the test does not depend on
     * generated R fields.
     */
    private View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getId(app, name));
    }

    private void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }

    /**
     * Uses >= rather than == so that an extra callback arriving early still ends the wait; the
     * assertions that follow then catch it.
     */
    private void waitEvents(final int n) throws Exception {
        waitFor(() -> events.size() >= n);
    }

    @Test
    public void oneKeyLoginBySimNumberKeepsHistory() throws Exception {
        // First login with SIM 13800001111: pressing the one-key button on the auth page sends
        // member/login with that mobile and mob_type "1".
        start(true, "13800001111");
        api.login(activity, true);
        pressOnPage(oAuthPage(), "一键登录");
        waitEvents(1);
        assertEquals("13800001111", server.last("member/login").params.get("mobile"));
        assertEquals("1", server.last("member/login").params.get("mob_type"));

        // a second number through the saved-number dialog's other-number link
        setSim("13900002222");
        api.login(activity, true);
        click(ShadowDialog.getLatestDialog(), "resume_tv");
        pressOnPage(oAuthPage(), "一键登录");
        waitEvents(2);
        // History is ordered newest first, so the second number leads.
        assertEquals(Arrays.asList("13900002222", "13800001111"), DyMobApi.getHistoryPhoneList(app));

        // pick the older number from the drop-down, accept the agreement when asked, log in
        api.login(activity, true);
        Dialog phone = ShadowDialog.getLatestDialog();
        // The saved-number dialog masks the middle four digits, so 13900002222 shows as
        // 139****2222. The arrow appears because two numbers are stored.
        assertEquals("139****2222", text(phone, "phone_num_tv"));
        assertEquals(View.VISIBLE, view(phone, "arrow_down_iv").getVisibility());
        click(phone, "arrow_down_iv");
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(ResourceUtils.getId(app, "list_view"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the older entry, 13800001111, which the dialog then shows as 138****1111.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("138****1111", text(phone, "phone_num_tv"));
        click(phone, "login_tv");
        // Pressing login_tv first opens an agreement prompt; its ok_tv continues the login.
        click(ShadowDialog.getLatestDialog(), "ok_tv");
        waitEvents(3);
        assertEquals(Arrays.asList("ok", "ok", "ok"), events);
        assertEquals("13800001111", server.last("member/login").params.get("mobile"));
        // Logging in with a saved number sends mob_type "2", against "1" for the SIM-based one-key
        // path. The used number then moves to the front of the history.
        assertEquals("2", server.last("member/login").params.get("mob_type"));
        assertEquals(Arrays.asList("13800001111", "13900002222"), DyMobApi.getHistoryPhoneList(app));
    }

    @Test
    public void oneKeyFallsBackWithoutSimNumberOrMobKey() throws Exception {
        // Mob key present but no SIM number: OneKeyLoginDialog still opens, but its resume button
        // only shows a toast and starts no login.
        start(true, null);
        api.login(activity, true);
        idle();
        Dialog oneKey = ShadowDialog.getLatestDialog();
        assertTrue(oneKey instanceof OneKeyLoginDialog);
        click(oneKey, "resume_login_btn");
        assertEquals("当前不支持一键登录，请切换使用流量或者检测sim卡是否可用", ShadowToast.getTextOfLatestToast());

        // a saved number sends the account page's phone link to one-key login: no SIM number, so SMS
        click(oneKey, "account_password_login_tv");
        // Once a number is saved, the account page's phone link heads for one-key login. With no
        // SIM number that ends at SmsLoginLauncher, which appears only after the main looper is
        // idled.
        DyMobApi.uploadMobData(app, "13800001111");
        click(ShadowDialog.getLatestDialog(), "phone_login_tv");
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SmsLoginLauncher);

        // no Mob key: login opens the account page
        app.getApplicationInfo().metaData.remove("Mob-AppKey");
        setSim("13800001111");
        api.login(activity, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
        assertNull(server.last("member/login"));
    }

    @Test
    public void weixinLoginAsksAgreementThenLogsInAndRefreshesAnExpiredToken() throws Exception {
        start(false, null);
        // An empty secret makes the SDK exchange the code through its own server's
        // games/access_token; the secret case later in this test goes to WeChat's sns/oauth2
        // endpoints instead.
        api.setWeiXin("wx-app-id", "");
        api.login(activity, true);
        // quick_register_tv on the account page opens the dialog that holds the WeChat login icon.
        click(ShadowDialog.getLatestDialog(), "quick_register_tv");
        Dialog wx = ShadowDialog.getLatestDialog();
        click(wx, "wx_login_iv");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您尚未同意示例平台用户服务协议", text(ask, "message_tv"));
        // Before the agreement is accepted nothing is launched toward WeChat.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(ask, "ok_tv");
        // Accepting closes the WeChat dialog and starts the auth intent, which carries the app id
        // in the content URI and the requested scope list.
        assertFalse(wx.isShowing());
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=wx-app-id", auth.getStringExtra("_mmessage_content"));
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact",
                auth.getStringExtra("_wxapi_sendauth_req_scope"));

        // the player cancels in WeChat: its answer reaches the game's WXEntryActivity, which hands it to the SDK
        wechatAnswers(-2, null);
        assertEquals("-2:null", events.get(0));
        // a code that the SDK's server refuses, then one that it exchanges
        WxLoginManager.getInstance().requestAccessToken("");
        waitEvents(2);
        assertEquals("40029:invalid code", events.get(1));
        // With a valid code, code-1 goes to games/access_token. The openid returned by
        // sns/userinfo is passed on to member/wxreg and stored in the session.
        wechatAnswers(0, "code-1");
        waitEvents(3);
        assertEquals("ok", events.get(2));
        assertEquals("code-1", server.last("games/access_token").params.get("code"));
        String openid = server.last("sns/userinfo").params.get("openid");
        assertEquals(openid, server.last("member/wxreg").params.get("openid"));
        assertEquals(openid, UserSession.getInstance().getOpenId());
        String userKey = UserSession.getInstance().getUserKey();

        // with an app secret the code goes to WeChat itself; its token expired, the refresh token logs in
        api.setWeiXin("wx-app-id", "wx-secret");
        server.expireNextWxToken();
        WxLoginManager.getInstance().requestAccessToken("code-2");
        waitEvents(4);
        assertEquals("ok", events.get(3));
        assertEquals("wx-secret", server.last("sns/oauth2/access_token").params.get("secret"));
        assertNotNull(server.last("sns/oauth2/refresh_token"));
        assertEquals(userKey, UserSession.getInstance().getUserKey());
        assertEquals("code-1", server.last("games/access_token").params.get("code"));
    }

    @Test
    public void bindAndCheckWeixinReport() throws Exception {
        start(true, "13800001111");
        api.setWeiXin("wx-app-id", "");
        final List<String> bind = new ArrayList<>();
        // One callback serves all four checks and records "bound:<flag>" or "code:message", so the
        // list index tells which call produced each entry.
        OnCheckBindWxCallback check = new OnCheckBindWxCallback() {
            public void onSuccess(boolean isBind) {
                bind.add("bound:" + isBind);
            }

            public void onFailure(String code, String message) {
                bind.add(code + ":" + message);
            }
        };
        api.checkBindWeiXin(app, check);
        waitFor(() -> bind.size() == 1);
        // Before any login the check fails with 1007 rather than asking the server.
        assertEquals("1007:请先登录", bind.get(0));

        api.login(activity, true);
        pressOnPage(oAuthPage(), "一键登录");
        waitEvents(1);
        api.checkBindWeiXin(app, check);
        waitFor(() -> bind.size() == 2);
        assertEquals("bound:false", bind.get(1));
        api.bindWeiXin(activity, new OnBindWeiXinCallback() {
            public void onSuccess(String result) {
                bind.add("bind ok");
            }

            public void onFailure(String code, String message) {
                bind.add("bind " + code);
            }
        });
        // bindWeiXin launches the WeChat auth intent. The test then hands code-3 to WxLoginManager
        // directly, which completes the bind, and a later check reports it bound.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        WxLoginManager.getInstance().requestAccessToken("code-3");
        waitFor(() -> bind.size() == 3);
        assertEquals("bind ok", bind.get(2));
        api.checkBindWeiXin(app, check);
        waitFor(() -> bind.size() == 4);
        assertEquals("bound:true", bind.get(3));
    }

    @Test
    public void realNameCertification() throws Exception {
        start(true, "13800001111");
        final List<String> cert = new ArrayList<>();
        OnCertificationCallback callback = new OnCertificationCallback() {
            public void onCertificationSuccess(int real, int age) {
                cert.add(real + "/" + age);
            }

            public void onCertificationFailure(String code, String msg) {
                cert.add(code + ":" + msg);
            }
        };
        api.getCertificationInfo(activity, callback);
        // Before login the failure arrives synchronously and no member/info request is sent.
        // remove(0) empties the list so that later sizes count from zero.
        assertEquals("-1:请先登录", cert.remove(0));
        assertNull(server.last("member/info"));
        api.login(activity, true);
        pressOnPage(oAuthPage(), "一键登录");
        waitEvents(1);
        api.getCertificationInfo(activity, callback);
        waitFor(() -> cert.size() == 1);
        // A freshly logged-in user reports real 0 and age 0.
        assertEquals("0/0", cert.get(0));

        api.showCertificationDialog(activity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Validation is checked in order, name first and then ID number, and member/certif is not
        // requested until both are filled.
        click(dialog, "complete_verify_tv");
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) view(dialog, "username_et")).setText("张三");
        click(dialog, "complete_verify_tv");
        assertEquals("请输入您的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("member/certif"));
        // Before certification, next_verify_tv closes the dialog and reports a cancel failure with
        // code -1.
        click(dialog, "next_verify_tv");
        assertFalse(dialog.isShowing());
        assertEquals("-1:取消实名认证", cert.get(1));

        api.showCertificationDialog(activity, callback);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "username_et")).setText("张三");
        ((EditText) view(dialog, "password_et")).setText("110101200001011234");
        click(dialog, "complete_verify_tv");
        // A successful submit leaves certif at 1 and isAdult true. The callback reports real 1 and
        // the same age the session now holds, which must be at least 25.
        waitFor(() -> cert.size() == 3);
        int age = UserSession.getInstance().getAge();
        assertTrue(age >= 25);
        assertEquals("1/" + age, cert.get(2));
        assertEquals(1, UserSession.getInstance().getCertif());
        assertTrue(UserSession.getInstance().isAdult());
        assertFalse(dialog.isShowing());

        // the loading dialog closed by the back key: the next one shows on the screen that asks
        LoadingDialogHelper.show(activity);
        ShadowDialog.getLatestDialog().onBackPressed();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogHelper.show(next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        LoadingDialogHelper.dismiss();

        // certified: "下次认证" closes silently; the server's values come back
        api.showCertificationDialog(activity, callback);
        click(ShadowDialog.getLatestDialog(), "next_verify_tv");
        api.getCertificationInfo(activity, callback);
        waitFor(() -> cert.size() == 4);
        assertEquals("1/" + age, cert.get(3));
    }

    private void idle() {
        // Runs the tasks already posted to the main looper, for dialogs that are created through
        // posted work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }
}
