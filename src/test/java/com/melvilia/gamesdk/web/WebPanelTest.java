/*
 * Checks the two box panels in Robolectric: the floating panel dialog and the pay popup window,
 * each opened by tab number after login() has registered and logged in a new player. Tests reach
 * each panel's WebView by view name and read the URL it last loaded. They also call the panel's
 * JavaScript bridge object, registered as "melvilia", directly from Java. URL handling is checked
 * through each panel's WebViewClient in the shared checkUrlRules.
 */
package com.melvilia.gamesdk.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvilia.gamesdk.SdkConfig;
import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.ui.login.LoginCallback;
import com.melvilia.gamesdk.util.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box panels: FloatingPanelDialog.showPanel(tab) and PayWebDialog.showDialog(tab). */
public class WebPanelTest extends SdkTestCase {

    private Activity activity;
    /**
     * Only logout reports are recorded; the callback ignores login results.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Counts login() calls so that each call registers a different username: player0, player1 and
     * so on.
     */
    private int logins;

    @Test
    public void panelsOpenWithBoxUrl() throws Exception {
        login();
        // Both panels build on the session's box URL plus version_name. The floating panel then
        // adds tab and is_red_sdk=0, while the popup adds only tab.
        String box = server.baseUrl() + "html/box/?version_name=" + SdkConfig.VERSION_NAME;
        FloatingPanelDialog.showPanel(3);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof FloatingPanelDialog && panel.isShowing());
        assertEquals(box + "&tab=3&is_red_sdk=0", shadowOf(panelWeb()).getLastLoadedUrl());
        PayWebDialog.showDialog(2);
        // The pay panel is a popup window on the app, not a dialog, so it is read through
        // getLatestPopupWindow.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(box + "&tab=2", shadowOf(popupWeb("web_view")).getLastLoadedUrl());

        // an address with a percent-escape is kept as it is, and a closed popup takes no more updates
        List<?> watchers = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        int watching = watchers.size();
        // A box URL that already has a query with a %20 escape keeps both as written, and the new
        // parameters are appended after it with &.
        UserSession.getInstance().setBoxUrl(server.baseUrl() + "html/box/?from=a%20b");
        FloatingPanelDialog.showPanel(1);
        assertEquals(server.baseUrl() + "html/box/?from=a%20b&version_name=" + SdkConfig.VERSION_NAME + "&tab=1&is_red_sdk=0",
                shadowOf(panelWeb()).getLastLoadedUrl());
        PayWebDialog.showDialog(4);
        assertEquals(server.baseUrl() + "html/box/?from=a%20b&version_name=" + SdkConfig.VERSION_NAME + "&tab=4",
                shadowOf(popupWeb("web_view")).getLastLoadedUrl());
        assertEquals(watching + 1, watchers.size());
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertEquals(watching, watchers.size());

        // An empty box URL makes either panel show a toast instead of opening. The toast is reset
        // between the two calls, so the second check proves the popup shows it too.
        UserSession.getInstance().setBoxUrl("");
        FloatingPanelDialog.showPanel(1);
        assertEquals("面板地址为空，请稍后再试", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        PayWebDialog.showDialog(1);
        assertEquals("面板地址为空，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsBridges() throws Exception {
        login();
        FloatingPanelDialog.showPanel(1);
        WebView panel = panelWeb();
        // The bridge is read back from the WebView under its registered name and then called
        // directly.
        FloatingPanelDialog.JsBridge bridge = (FloatingPanelDialog.JsBridge) shadowOf(panel).getJavascriptInterface("melvilia");
        PayWebDialog.showDialog(1);
        WebView popup = popupWeb("web_view");
        PayWebDialog.JsBridge popupBridge = (PayWebDialog.JsBridge) shadowOf(popup).getJavascriptInterface("melvilia");
        assertEquals(SdkConfig.VERSION_NAME, bridge.getVersionName());
        assertEquals(SdkConfig.VERSION_NAME, popupBridge.getVersionName());

        // A passed real-name check for 600 makes the panel load a javascript: URL that calls
        // onPayVerifySuccess. The amount reaches order/real_verify as the string "600".
        bridge.payVerifyRealName(600);
        waitFor(() -> "javascript:onPayVerifySuccess()".equals(shadowOf(panel).getLastLoadedUrl()));
        popupBridge.payVerifyRealName(600);
        waitFor(() -> "javascript:onPayVerifySuccess()".equals(shadowOf(popup).getLastLoadedUrl()));
        assertEquals("600", server.last("order/real_verify").params.get("amount"));

        // Once the server refuses with a code and a message, either bridge shows an IndulgeDialog
        // carrying that message.
        server.setRealVerifyRefusal("50001", "今日充值已达上限");
        bridge.payVerifyRealName(600);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IndulgeDialog);
        assertEquals("今日充值已达上限", text(ShadowDialog.getLatestDialog(), "message_tv"));
        // The first dialog is dismissed, so the wait below needs a new, showing IndulgeDialog from
        // the popup bridge.
        ShadowDialog.getLatestDialog().dismiss();
        popupBridge.payVerifyRealName(600);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IndulgeDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("退出游戏", text(ShadowDialog.getLatestDialog(), "confirm_tv"));

        // switchAccount ends the session and produces exactly one logout report. Called from the
        // popup, it also closes the popup window.
        bridge.switchAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("[logout]", events.toString());
        // login() builds a new Activity and registers another player, because the earlier session
        // has been ended.
        login();
        PayWebDialog.showDialog(1);
        ((PayWebDialog.JsBridge) shadowOf(popupWeb("web_view")).getJavascriptInterface("melvilia")).switchAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void urlRules() throws Exception {
        login();
        FloatingPanelDialog.showPanel(1);
        Dialog panel = ShadowDialog.getLatestDialog();
        // The same rules are checked on both panels. Each panel has a second WebView,
        // pay_web_view, and a close_tv view that hides it.
        checkUrlRules(panelWeb(), (WebView) ((FloatingPanelDialog) panel).findViewByName("pay_web_view"),
                ((FloatingPanelDialog) panel).findViewByName("close_tv"));
        PayWebDialog.showDialog(1);
        checkUrlRules(popupWeb("web_view"), popupWeb("pay_web_view"),
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(ResourceUtils.getId(activity, "close_tv")));
    }

    private void checkUrlRules(WebView web, WebView payWeb, View close) {
        // The client hands each of these app-scheme URLs off: it returns true and starts an
        // ACTION_VIEW intent carrying the same URL.
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String url : new String[]{"weixin://wap/pay?prepayid=1", "alipays://platformapi/startapp?a=1",
                "mqqwpa://im/chat?chat_type=wpa&uin=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // This checkout URL is not sent out as an intent. It loads in the pay WebView with a
        // Referer header and makes that view visible.
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        assertTrue(client.shouldOverrideUrlLoading(web, tenpay));
        assertEquals(tenpay, shadowOf(payWeb).getLastLoadedUrl());
        assertTrue(shadowOf(payWeb).getLastAdditionalHttpHeaders().get("Referer").startsWith("http://127.0.0.1"));
        // the pay page shows with its close button; closed, the next payment shows it again
        assertEquals(View.VISIBLE, payWeb.getVisibility());
        // close hides the pay view, and the next payment URL shows it again together with the
        // close button.
        close.performClick();
        assertEquals(View.GONE, payWeb.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(web, tenpay));
        assertEquals(View.VISIBLE, payWeb.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        // A box URL returns false, so the main WebView loads it itself and no Activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "html/box/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs init, then onCreate with a set-up Activity, then sets the callback. Registration goes
     * through LoginCallback so that the SDK fills in the session, and waitFor ends once the
     * session reports being logged in.
     */
    private void login() throws Exception {
        DyApiImpl.getDyApi().init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DyApiImpl.getDyApi().onCreate(activity);
        DyApiImpl.getDyApi().setOnLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String result) {
            }

            @Override
            public void onLoginFailure(String code, String message) {
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
        new MemberApi().registerByUsername("player" + logins++, "pw123456",
                new LoginCallback(activity, "pw123456", "1", null));
        waitFor(() -> UserSession.getInstance().isLoggedIn());
    }

    /**
     * Takes the latest dialog as the floating panel; findViewByName looks its views up by resource
     * name.
     */
    private WebView panelWeb() {
        return (WebView) ((FloatingPanelDialog) ShadowDialog.getLatestDialog()).findViewByName("web_view");
    }

    /**
     * Searches the latest popup's content view, so the popup has to be open.
     */
    private WebView popupWeb(String name) {
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        return (WebView) content.findViewById(ResourceUtils.getId(activity, name));
    }

    private static String text(Dialog d, String name) {
        return ((TextView) d.findViewById(ResourceUtils.getId(d.getContext(), name))).getText().toString();
    }
}
