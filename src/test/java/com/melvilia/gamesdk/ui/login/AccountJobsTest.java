/*
 * Drives the SDK's account flows in Robolectric the way a game and a player would. Each test first
 * calls startGame, which initialises the SDK, registers a login callback and attaches a built
 * Activity. Tests then open dialogs through openLogin and tap their views by resource name. Every
 * callback report is appended to events as "ok:<username>", "fail:<code>:<message>" or "logout",
 * so tests check the order of reports by index. Server replies arrive off the main looper, so
 * steps that reach the server go through waitFor or pressAndWait, while local clicks are settled
 * by the looper idle in press. After each flow, the tests check what UserInfoDao and PrefsUtils
 * have persisted.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.dialog.AccountActionDialog;
import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.login.phone.PhoneLoginDialog;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.stub.SdkServer;
import com.melvilia.gamesdk.ui.dialog.RegisterSuccessDialog;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the game's calls and the player's buttons: login, saved accounts, auto-login, register, SMS, password, logout. */
public class AccountJobsTest extends SdkTestCase {

    /**
     * Holds callback reports in arrival order. Tests index into this list, so every earlier
     * report, including a failure or a logout, shifts the indexes that follow.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The Activity that the SDK is created with and shows its dialogs over; set by startGame,
     * which each test calls first.
     */
    private Activity activity;

    @Test
    public void accountLogin() throws Exception {
        startGame();
        serverAccount("alice", "secret1");
        Dialog login = openLogin(false);
        assertTrue(login instanceof AccountLoginDialog);

        // An empty username, an empty password and a five-character password are each refused with
        // a toast. The assertNull on member/login confirms that none of these three presses
        // reached the server.
        press(login, "play_game_tv");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, "username_et", "alice");
        press(login, "play_game_tv");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, "password_et", "12345");
        press(login, "play_game_tv");
        assertEquals("密码至少需要6位以上", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("member/login"));

        // A wrong password does reach the server and comes back as report 0, a failure with code
        // 1004, and the dialog stays open for another try.
        type(login, "password_et", "wrong12");
        pressAndWait(login, "play_game_tv");
        assertEquals("fail:1004:密码错误", events.get(0));
        assertTrue(login.isShowing());

        type(login, "password_et", "secret1");
        pressAndWait(login, "play_game_tv");
        assertEquals("ok:alice", events.get(1));
        assertFalse(login.isShowing());
        // The saved record keeps the username in getImei and the password in getOaid. The last
        // username and session token go to preferences, and autoLogin depends on that token.
        DeviceInfo saved = UserInfoDao.getInstance(app).getLatestUser();
        assertEquals("alice", saved.getImei());
        assertEquals("secret1", saved.getOaid());
        assertEquals("alice", PrefsUtils.getString(app, PrefsUtils.KEY_LAST_USERNAME, ""));
        assertEquals(UserSession.getInstance().getAccessToken(), PrefsUtils.getString(app, PrefsUtils.KEY_LAST_LOGIN_TOKEN, ""));
    }

    @Test
    public void savedAccounts() throws Exception {
        startGame();
        serverAccount("alice", "secret-a");
        serverAccount("bob", "secret-b");
        accountLogin("alice", "secret-a");
        accountLogin("bob", "secret-b");

        // openLogin(true) shows the account form even when an account is saved, with the username
        // prefilled from the most recent login, bob.
        Dialog login = openLogin(true);
        assertEquals("bob", text(login, "username_et"));
        // The arrow shows the list of saved accounts, newest first.
        press(login, "arrow_down_iv");
        ListView list = (ListView) find(login, "list_view");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("bob", rowName(list, 0));
        assertEquals("alice", rowName(list, 1));

        // Choosing a row fills in both the username and the stored password of that account.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("alice", text(login, "username_et"));
        assertEquals("secret-a", text(login, "password_et"));

        press(login, "arrow_down_iv");
        // Deleting row 0 (bob) removes it from both the adapter and the database, so alice is left
        // alone in each.
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtils.getId(app, "delete_iv")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice", rowName(list, 0));
        List<DeviceInfo> stored = UserInfoDao.getInstance(app).queryAll(null);
        assertEquals(1, stored.size());
        assertEquals("alice", stored.get(0).getImei());
    }

    @Test
    public void autoLogin() throws Exception {
        startGame();
        serverAccount("alice", "secret1");
        accountLogin("alice", "secret1");
        // The token saved by the login is what the silent auto-login has to send back to
        // member/info.
        String token = PrefsUtils.getString(app, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "");
        // the game starts again: the session was in memory only
        UserSession.getInstance().clearSession();
        // With a saved token, login(false) shows a welcome dialog instead of the form. member/info
        // is not requested at once; it goes out later, which is why the test waits for the second
        // report.
        Dialog welcome = openLogin(false);
        assertEquals("欢迎您,alice", text(welcome, "welcome_tv"));
        assertNull(server.last("member/info"));
        waitFor(() -> events.size() == 2);
        assertEquals("ok:alice", events.get(1));
        assertEquals(token, server.last("member/info").params.get("access_token"));

        // Pressing switch closes the welcome dialog and reports logout before the delayed check
        // fires. Idling two seconds then shows that member/info still has only the one earlier
        // request.
        welcome = openLogin(false);
        press(welcome, "switch_tv");
        assertFalse(welcome.isShowing());
        assertEquals("logout", events.get(2));
        idle(2000);
        assertEquals(1, countRequests("member/info"));

        // This relogin adds report 3. The stale token then makes the delayed check report failure
        // 1009 as report 4 and clears the saved login.
        accountLogin("alice", "secret1");
        // the saved token is one the server no longer knows
        PrefsUtils.putString(app, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "expired-token");
        UserSession.getInstance().clearSession();
        openLogin(false);
        waitFor(() -> events.size() == 5);
        assertEquals("fail:1009:登录已失效，请重新登录", events.get(4));
        // Reading with the default "x" shows that the keys were written as empty strings rather
        // than removed.
        assertEquals("", PrefsUtils.getString(app, PrefsUtils.KEY_LAST_USERNAME, "x"));
        assertEquals("", PrefsUtils.getString(app, PrefsUtils.KEY_LAST_LOGIN_TOKEN, "x"));
    }

    @Test
    public void register() throws Exception {
        startGame();
        Dialog login = openLogin(false);
        // Quick register opens a separate action dialog. Registering there is asynchronous, so the
        // test waits until the success dialog is the latest one.
        press(login, "quick_register_tv");
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register instanceof AccountActionDialog);
        type(register, "username_et", "carol");
        type(register, "password_et", "secret3");
        press(register, "register_tv");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog);
        checkRegistered("carol", "secret3");
        // The new account becomes the prefilled username on the next account form.
        assertEquals("carol", text(openLogin(true), "username_et"));
    }

    @Test
    public void oneKeyPagesLeadToEveryOtherWayIn() throws Exception {
        // With this metadata key and a line number on the phone, openLogin(true) starts the
        // one-key page Activity instead of showing the form. setWeiXin after init supplies the app
        // id behind the page's second link.
        app.getApplicationInfo().metaData.putString("Mob-AppKey", "mob-key");
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("13800001111");
        startGame();
        DyApiImpl.getDyApi().setWeiXin("wx-app-id", "");
        openLogin(true);
        Activity page = oAuthPage();
        // A page link either starts an outside Activity, as the first one does, or finishes the
        // page and opens the matching SDK dialog, as the second one does.
        pressOnPage(page, "联系客服");
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        pressOnPage(page, "微信登录");
        assertTrue(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeixinLoginDialog);

        // no SIM number: verify fails without a page; the one-key dialog's retry opens the page with a back arrow
        shadowOf(phone).setLine1Number(null);
        // Without a line number no page is started and the one-key dialog shows instead. The
        // number is restored before the loop so that resume_login_btn can open the page.
        Dialog oneKey = openLogin(true);
        assertTrue(oneKey instanceof OneKeyLoginDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(phone).setLine1Number("13800001111");
        String[] ways = {"设置密码注册", "验证码登录"};
        Class<?>[] opens = {AccountActionDialog.class, SmsLoginLauncher.class};
        // Each pass reopens the page from the same one-key dialog. It checks that the named link
        // finishes the page and shows the dialog class at the same index in opens.
        for (int i = 0; i < ways.length; i++) {
            press(oneKey, "resume_login_btn");
            page = oAuthPage();
            pressOnPage(page, ways[i]);
            assertTrue(page.isFinishing());
            assertTrue(ways[i], opens[i].isInstance(ShadowDialog.getLatestDialog()));
        }
        press(oneKey, "resume_login_btn");
        page = oAuthPage();
        // This walk relies on the page's first content child holding a title bar first, with the
        // back arrow as that bar's second child.
        ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick(); // the title bar's back arrow
        assertTrue(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);

        // a number logged in before: the phone dialog's other-number link opens the page, where the back key cancels
        // (a toast, the account login dialog); its phone link leads through the phone dialog to the page with the guest way in
        DyMobApi.uploadMobData(app, "13800001111");
        press(openLogin(true), "resume_tv");
        page = oAuthPage();
        // Both the down and the up key events are sent, and the looper is idled, before the test
        // checks that the page finished and showed the cancel toast.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals("一键登录取消", ShadowToast.getTextOfLatestToast());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof AccountLoginDialog && login.isShowing());
        press(login, "phone_login_tv");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        press(ShadowDialog.getLatestDialog(), "resume_tv");
        // The guest link registers a generated account named "dy" plus eight digits. The success
        // dialog shows that account with its password, which checkRegistered then verifies.
        pressOnPage(oAuthPage(), "游客注册登录");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog
                && ShadowDialog.getLatestDialog().isShowing());
        String guest = text(ShadowDialog.getLatestDialog(), "username_tv");
        assertTrue(guest.matches("dy\\d{8}"));
        checkRegistered(guest, text(ShadowDialog.getLatestDialog(), "password_tv"));
    }

    @Test
    public void smsLoginAndForgottenPassword() throws Exception {
        startGame();
        Dialog login = openLogin(false);
        press(login, "phone_login_tv");
        Dialog sms = ShadowDialog.getLatestDialog();
        assertTrue(sms instanceof SmsLoginLauncher);
        // send_code_tv relabels itself once the code request succeeds, and that is the signal that
        // server.lastCode holds a code for this number.
        type(sms, "phone_et", "13800000001");
        press(sms, "send_code_tv");
        waitFor(() -> text(sms, "send_code_tv").startsWith("重新发送"));
        type(sms, "code_et", server.lastCode("13800000001"));
        pressAndWait(sms, "login_tv");
        assertEquals("ok:13800000001", events.get(0));

        // The forgotten-password flow sends a code the same way and sets a new password. It then
        // returns to the account form with the new password saved locally and prefilled.
        login = openLogin(true);
        press(login, "forget_password_tv");
        Dialog forget = ShadowDialog.getLatestDialog();
        assertTrue(forget instanceof ForgetPasswordDialog);
        type(forget, "phone_et", "13800000001");
        press(forget, "send_code_tv");
        waitFor(() -> text(forget, "send_code_tv").startsWith("重新发送"));
        type(forget, "code_et", server.lastCode("13800000001"));
        type(forget, "password_et", "newpass1");
        press(forget, "confirm_tv");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
        assertEquals("newpass1", UserInfoDao.getInstance(app).getLatestUser().getOaid());

        login = ShadowDialog.getLatestDialog();
        assertEquals("13800000001", text(login, "username_et"));
        assertEquals("newpass1", text(login, "password_et"));
        pressAndWait(login, "play_game_tv");
        assertEquals("ok:13800000001", events.get(1));
        // The login request carries the new password in its passwd parameter.
        assertEquals("newpass1", server.last("member/login").params.get("passwd"));
    }

    @Test
    public void logoutAndSwitch() throws Exception {
        startGame();
        serverAccount("alice", "secret1");
        accountLogin("alice", "secret1");
        // loginOut reports logout at once and ends the session. The report is at index 1 because
        // the login was report 0.
        DyApiImpl.getDyApi().loginOut();
        assertEquals("logout", events.get(1));
        assertFalse(UserSession.getInstance().isLoggedIn());

        // After a logout, login(false) shows the form. The two-second idle covers the delay seen
        // in autoLogin, so no token check is sent.
        assertTrue(openLogin(false) instanceof AccountLoginDialog);
        idle(2000);
        assertNull(server.last("member/info"));
    }

    // ---------- helpers ----------

    private void startGame() {
        // Runs init, then setOnLoginCallback, then onCreate. The callback turns each report into a
        // string in events so that tests can compare reports as text.
        DyApiImpl.getDyApi().init(app);
        DyApiImpl.getDyApi().setOnLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String result) {
                // The name is read from the session, not from result, so it shows whoever the SDK
                // holds as logged in at the time of the report.
                events.add("ok:" + UserSession.getInstance().getUsername());
            }

            @Override
            public void onLoginFailure(String code, String message) {
                events.add("fail:" + code + ":" + message);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
        // setup() drives the Activity through create, start and resume before the SDK receives it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DyApiImpl.getDyApi().onCreate(activity);
    }

    /** An account on the server, made through the SDK's own register request. */
    private void serverAccount(String name, String password) throws Exception {
        // A one-slot array lets the anonymous callback write its outcome. A failure is stored as
        // the exception's text, so waitFor also ends on an error and this helper never fails by
        // itself.
        final String[] answer = new String[1];
        new MemberApi().registerByUsername(name, password, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                answer[0] = String.valueOf(ex);
            }
        });
        waitFor(() -> answer[0] != null);
    }

    /**
     * change is passed straight to login. The tests pass true to get the account form even with a
     * saved account, and false to let a saved token log in by itself. Idling the looper lets the
     * dialog appear before it is fetched as the latest one.
     */
    private Dialog openLogin(boolean change) {
        DyApiImpl.getDyApi().login(activity, change);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void accountLogin(String name, String password) throws Exception {
        Dialog login = openLogin(true);
        type(login, "username_et", name);
        type(login, "password_et", password);
        pressAndWait(login, "play_game_tv");
    }

    /** The success dialog shows the account; the DB holds it; its play button posts the login result. */
    private void checkRegistered(String name, String password) throws Exception {
        // The success dialog has to be the latest dialog when this is called.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(name, text(done, "username_tv"));
        assertEquals(password, text(done, "password_tv"));
        assertEquals(name, UserInfoDao.getInstance(app).getLatestUser().getImei());
        // before marks the index where the play button's report will land, whatever reports came
        // earlier.
        int before = events.size();
        press(done, "play_game_tv");
        assertFalse(done.isShowing());
        assertEquals("ok:" + name, events.get(before));
    }

    /**
     * Views are found by resource name through ResourceUtils, not through generated R fields.
     */
    private View find(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getId(app, id));
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    private void type(Dialog dialog, String id, String text) {
        ((TextView) find(dialog, id)).setText(text);
    }

    /**
     * Idling the main looper after the click runs posted UI work but does not wait for server
     * replies; callers wait for those separately.
     */
    private void press(Dialog dialog, String id) {
        find(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button and waits for the login callback's next report. */
    private void pressAndWait(Dialog dialog, String id) throws Exception {
        // Counting before the press means the wait ends on the next report, whether that report is
        // a success or a failure.
        final int before = events.size();
        press(dialog, id);
        waitFor(() -> events.size() > before);
    }

    /**
     * getView builds a fresh row for the index, so the name comes from the adapter's data, not
     * from a row on screen.
     */
    private static String rowName(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(ResourceUtils.getId(list.getContext(), "user_name_tv"))).getText().toString();
    }

    /**
     * Counts every recorded request with exactly this path. In autoLogin, for example, it gives 1
     * because only the first auto-login reached member/info.
     */
    private int countRequests(String path) {
        int n = 0;
        for (SdkServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that time; the tests
     * use it to get past delayed requests.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
