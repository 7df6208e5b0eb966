/*
 * Covers what the SDK does with no game request behind it: the anti-addiction heartbeat and its
 * IndulgeDialog, the RiskDialog shown when the network or device looks risky, and the reports the
 * SDK sends on its own. start initialises IDyApi on a game activity and can log in; login goes
 * through the one-key authorisation page the first time, and through the saved-number phone dialog
 * after that, then waits for the login callback. Dialog views are looked up by resource name, and
 * heartbeats counts the play_heart requests the server recorded.
 */
package com.melvilia.gamesdk.indulge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.core.http.xutils.http.HttpManager;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.core.report.ErrorLogger;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.security.RiskDialog;
import com.melvilia.gamesdk.stub.SdkServer;
import com.melvilia.gamesdk.ui.dialog.VerifyRealNameDialog;
import com.melvilia.gamesdk.util.CustomerServiceConfig;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.web.StatisticsFetcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anti-addiction heartbeat, the risk guard, and the reports the SDK sends by itself. */
public class GuardsAndReportsTest extends SdkTestCase {

    /**
     * Login callback outcomes: "ok" for a success, the code for a failure; login waits for this
     * list to grow.
     */
    private final List<String> events = new ArrayList<>();
    private IDyApi api;
    private Activity activity;

    /** init, a game activity, and a one-key phone login (Mob key and a SIM number) when login. */
    private void start(boolean login) throws Exception {
        // A Mob app key in the meta-data and a SIM line number are set so that the one-key phone
        // login path is available.
        app.getApplicationInfo().metaData.putString("Mob-AppKey", "mob-key");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800001111");
        api = DyApiImpl.getDyApi();
        api.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.onCreate(activity);
        api.setLoginCallback(new OnLoginCallback() {
            public void onLoginSuccess(String result) {
                events.add("ok");
            }

            public void onLoginFailure(String code, String message) {
                events.add(code);
            }

            public void onLogout() {
            }
        });
        if (login) {
            login();
        }
    }

    private void login() throws Exception {
        final int n = events.size();
        api.login(activity, true);
        // n counts earlier login outcomes; zero means this is the test's first login, which goes
        // through the authorisation page.
        if (n > 0) {
            // a saved number: the phone dialog, agreement ticked
            Dialog phone = ShadowDialog.getLatestDialog();
            ((CheckBox) find(phone, "agree_ck")).setChecked(true);
            find(phone, "login_tv").performClick();
        } else {
            pressOnPage(oAuthPage(), "一键登录");
        }
        // Returns only after the login callback has fired, with either outcome.
        waitFor(() -> events.size() > n);
    }

    private View find(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getId(app, name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) find(dialog, name)).getText().toString();
    }

    private int heartbeats() {
        int n = 0;
        for (SdkServer.Request r : server.requests()) {
            // Every recorded play_heart request counts, whatever it was answered.
            n += r.path.equals("games/play_heart") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void heartbeatFailureShowsIndulgeDialogAnd50010OnlyOnce() throws Exception {
        // Every heartbeat is answered with code 50010 and this message, so the first tick after
        // login fails.
        server.setHeartAnswer("50010", "今日游戏时长已用完");
        start(true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IndulgeDialog);
        Dialog indulge = ShadowDialog.getLatestDialog();
        assertTrue(indulge instanceof IndulgeDialog);
        // The heartbeat carries the logged-in user's userKey.
        assertEquals(UserSession.getInstance().getUserKey(), server.last("games/play_heart").params.get("userKey"));
        assertEquals("今日游戏时长已用完", text(indulge, "message_tv"));
        assertEquals("我知道了", text(indulge, "confirm_tv"));
        // Confirming closes the dialog and clears the shown flag.
        find(indulge, "confirm_tv").performClick();
        assertFalse(indulge.isShowing());
        assertFalse(IndulgeManager.getInstance().isShown());

        // logging in again starts another tick: 50010 again, no dialog this time
        login();
        final Dialog phone = ShadowDialog.getLatestDialog();
        // A second heartbeat with no HTTP call still running means its 50010 answer has already
        // been handled; the latest dialog still being the phone dialog proves that no second
        // IndulgeDialog appeared.
        waitFor(() -> heartbeats() == 2 && HttpManager.running() == 0); // then its answer is handled
        assertSame(phone, ShadowDialog.getLatestDialog());
    }

    @Test
    public void indulgeButtonsFollowTheCode() throws Exception {
        start(false);
        // Each row: the code, the text of the confirm button, and the text of next_verify_tv on
        // the VerifyRealNameDialog that confirming opens, or null when no such dialog opens.
        String[][] cases = {{"50000", "去实名认证", "退出游戏"}, {"50009", "去实名认证", "下次认证"},
                {"40001", "我知道了", null}, {"50002", "退出游戏", null}};
        for (String[] c : cases) {
            // The flag is set before each show, so the checks after the click reveal whether the
            // click cleared it.
            IndulgeManager.getInstance().setShown(true);
            Dialog dialog = IndulgeDialog.show(activity, c[0], "msg");
            assertEquals(c[1], text(dialog, "confirm_tv"));
            find(dialog, "confirm_tv").performClick();
            assertFalse(dialog.isShowing());
            if (c[2] != null) {
                Dialog verify = ShadowDialog.getLatestDialog();
                assertTrue(verify instanceof VerifyRealNameDialog);
                assertEquals(c[2], text(verify, "next_verify_tv"));
                // While the verification dialog is up, the flag stays set.
                assertTrue(IndulgeManager.getInstance().isShown());
                if (c[2].equals("下次认证")) {
                    // verification put off: later heartbeat failures show their dialog again
                    find(verify, "next_verify_tv").performClick();
                    assertFalse(IndulgeManager.getInstance().isShown());
                }
            } else {
                assertFalse(IndulgeManager.getInstance().isShown());
            }
        }
        assertTrue(activity.isFinishing());
        // ShadowProcess only records the kill, so the test keeps running after it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void adultUserStopsTheHeartbeat() throws Exception {
        start(true);
        api.showCertificationDialog(activity, null);
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) find(verify, "username_et")).setText("张三");
        ((EditText) find(verify, "password_et")).setText("110101200001011234");
        // Submitting the filled form makes the session adult once the server's answer arrives.
        find(verify, "complete_verify_tv").performClick();
        waitFor(() -> UserSession.getInstance().isAdult());
        final Field timer = IndulgeManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The timer is created at login and set to null once the user is known to be adult, and no
        // heartbeat is ever sent: the adult check stops it before its first tick.
        assertNotNull(timer.get(IndulgeManager.getInstance()));
        waitFor(() -> timer.get(IndulgeManager.getInstance()) == null);
        assertEquals(0, heartbeats());
    }

    @Test
    public void riskDialogShowsFirstRiskUntilRetryFindsNone() throws Exception {
        // Proxy properties are global to the JVM, so the earlier values are saved here and put
        // back in the finally block.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Three risks at once: a VPN transport on the active network, ADB turned on, and an HTTP
        // proxy set just below.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        try {
            System.setProperty("http.proxyHost", "10.0.0.1");
            System.setProperty("http.proxyPort", "8888");
            start(false);
            // The customer service number comes with the global config; waiting for it ensures the
            // kefu button below has a number to use.
            waitFor(() -> CustomerServiceConfig.getInstance().getServiceNum().equals("800100200"));
            api.login(activity, true);
            Dialog first = ShadowDialog.getLatestDialog();
            assertTrue(first instanceof RiskDialog);
            // A second login replaces the first risk dialog instead of stacking another one on
            // top.
            api.login(activity, true);
            Dialog risk = ShadowDialog.getLatestDialog();
            assertTrue(risk instanceof RiskDialog && risk != first && !first.isShowing());
            assertEquals("您当前的网络环境存在安全风险,\n请更换网络后在打开游戏。", text(risk, "message_tv"));

            // The customer service button opens a chat link built from the configured number.
            find(risk, "kefu_tv").performClick();
            Intent service = shadowOf(app).getNextStartedActivity();
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800100200", service.getDataString());

            // Each retry checks again and shows the first risk still present: with the VPN removed
            // the proxy message is shown and also toasted, with the proxy host cleared the ADB
            // message follows, and with ADB off the dialog closes.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
            find(risk, "retry_tv").performClick();
            assertEquals("您当前的无线网络存在风险,\n请更换网络后在打开游戏。", text(risk, "message_tv"));
            assertEquals("您当前的无线网络存在风险,\n请更换网络后在打开游戏。", ShadowToast.getTextOfLatestToast());
            // Only the host is cleared; the port left on its own does not count as a proxy, as the
            // next message shows.
            System.clearProperty("http.proxyHost");
            find(risk, "retry_tv").performClick();
            assertEquals("您当前的手机开启了开发者模式,\n请关闭后重新打开游戏。", text(risk, "message_tv"));
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            find(risk, "retry_tv").performClick();
            assertFalse(risk.isShowing());
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    /**
     * Restores a saved property, clearing it when it had no value before, since System.setProperty
     * rejects a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void reportsAnswerByThemselves() throws Exception {
        start(true);
        // Logging in is enough to send the equip and login_log reports; nothing in the test sends
        // them directly.
        waitFor(() -> server.last("member/equip") != null && server.last("member/login_log") != null);
        assertEquals(APP_ID, server.last("member/equip").params.get("appId"));
        SdkServer.Request log = server.last("member/login_log");
        assertEquals(UserSession.getInstance().getUserKey(), log.params.get("uid"));
        // This test sets up no VPN and no ADB, so both flags are reported as 0.
        assertEquals("0", log.params.get("is_vpn"));
        assertEquals("0", log.params.get("is_adb"));

        final List<String> answers = new ArrayList<>();
        Throwable thrown = null;
        // A real thrown exception has a stack trace, and the logger puts its top frame into the
        // error text.
        try {
            Integer.parseInt("boom");
        } catch (NumberFormatException e) {
            thrown = e;
        }
        ErrorLogger.reportError(thrown, new ResultCallback<String>() {
            public void onSuccess(String result) {
                answers.add(result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                answers.add("error");
            }
        });
        // The five statistics add up to 1+2+3+4+5 = 15, the count the fetcher reports.
        server.setStatistics(1, 2, 3, 4, 5);
        StatisticsFetcher.CountCallback count = new StatisticsFetcher.CountCallback() {
            public void onCount(int n) {
                answers.add("count " + n);
            }
        };
        new StatisticsFetcher().fetchCount(count);
        waitFor(() -> answers.size() == 2);
        String error = server.last("logapp/putlog").params.get("error");
        assertTrue(error, error.startsWith("class: java.lang.NumberFormatException; method: forInputString"));
        assertTrue(answers.contains("count 15"));
        // The two answers can arrive in either order, so the success JSON is looked for in both.
        assertTrue(answers.toString(), answers.get(0).contains("\"code\":\"0\"") || answers.get(1).contains("\"code\":\"0\""));
        // When the statistics call fails with a 500, the fetcher still calls back, with a count of
        // 0.
        server.setStatus("member/get_statistic_nums", 500);
        new StatisticsFetcher().fetchCount(count);
        waitFor(() -> answers.size() == 3);
        assertEquals("count 0", answers.get(2));
    }
}
