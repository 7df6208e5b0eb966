package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.ui.dialog.RegisterSuccessDialog;
import com.melvilia.gamesdk.ui.login.AccountLoginDialog;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's calls through DyApiImpl.getDyApi(): login, logout, role upload, certification, exit. */
public class GameApiTest extends SdkTestCase {

    private IDyApi api;
    private Activity activity;
    private final Logins logins = new Logins();

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = DyApiImpl.getDyApi();
        api.init(app);
        api.setLoginCallback(logins);
        api.onCreate(activity);
    }

    @After
    public void endGame() {
        api.onDestroy(activity);
    }

    @Test
    public void registerThenLoginReachOnLoginCallback() throws Exception {
        register("player1", "secret1");
        assertEquals("player1", JsonUtils.getDataObject(logins.success).getString("username"));

        logins.success = null;
        api.login(activity, true);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof AccountLoginDialog);
        assertEquals("player1", ((EditText) view(login, "username_et")).getText().toString());
        press(login, "play_game_tv");
        waitFor(() -> logins.success != null);
        assertEquals("secret1", server.last("member/login").params.get("passwd"));
        assertEquals("player1", JsonUtils.getDataObject(logins.success).getString("username"));
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void failedLoginReachesOnLoginFailure() throws Exception {
        api.login(activity, false);
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, "username_et", "nobody");
        type(login, "password_et", "123456");
        press(login, "play_game_tv");
        waitFor(() -> logins.failureCode != null);
        assertEquals("1003", logins.failureCode);
        assertEquals("账号不存在", logins.failureMessage);
        assertNull(logins.success);
    }

    @Test
    public void loginOutReachesOnLogoutAndForgetsTheLogin() throws Exception {
        register("player2", "secret2");
        api.loginOut();
        assertEquals(1, logins.logouts);
        assertFalse(UserSession.getInstance().isLoggedIn());
        // with the saved token cleared, the next login asks again instead of logging in by itself
        api.login(activity, false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
    }

    @Test
    public void uploadRoleInfoArrivesAtServer() throws Exception {
        register("player3", "secret3");
        DyRoleInfo role = new DyRoleInfo();
        role.setType(DyRoleInfo.TYPE.CREATE_ROLE);
        role.setRoleId("r9");
        role.setRoleName("剑客");
        role.setRoleLevel(12);
        api.uploadRoleInfo(activity, role);
        waitFor(() -> server.last("member/gamehandle") != null);
        Map<String, String> sent = server.last("member/gamehandle").params;
        assertEquals("createRole", sent.get("type"));
        assertEquals("r9", sent.get("roleId"));
        assertEquals("剑客", sent.get("roleName"));
        assertEquals("12", sent.get("roleLevel"));
        assertEquals(UserSession.getInstance().getUserKey(), sent.get("userKey"));
        assertEquals("1", sent.get("game_id"));
    }

    @Test
    public void certificationInfo() throws Exception {
        Certification notLoggedIn = new Certification();
        api.getCertificationInfo(activity, notLoggedIn);
        assertEquals("-1", notLoggedIn.failureCode);
        assertNull(server.last("member/info"));

        register("player4", "secret4");
        assertFalse(UserSession.getInstance().isAdult());
        AtomicInteger certified = new AtomicInteger();
        new MemberApi().submitRealName("张三", "110101199001011234", new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                certified.set(1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
        waitFor(() -> certified.get() == 1);
        Certification cert = new Certification();
        api.getCertificationInfo(activity, cert);
        waitFor(() -> cert.real >= 0 || cert.failureCode != null);
        assertEquals(1, cert.real);
        assertTrue(cert.age >= 30);
        assertTrue(UserSession.getInstance().isAdult());
    }

    @Test
    public void exitDialogConfirmsOnExit() {
        AtomicInteger exits = new AtomicInteger();
        api.exist(activity, exits::incrementAndGet);
        Dialog first = ShadowDialog.getLatestDialog();
        press(first, "cancel_tv");
        assertFalse(first.isShowing());
        assertEquals(0, exits.get());

        api.exist(activity, exits::incrementAndGet);
        Dialog second = ShadowDialog.getLatestDialog();
        press(second, "ok_tv");
        assertFalse(second.isShowing());
        assertEquals(1, exits.get());
    }

    /** The player opens the login, goes to register, registers and presses play on the success dialog. */
    private void register(String name, String password) throws Exception {
        api.login(activity, false);
        press(ShadowDialog.getLatestDialog(), "quick_register_tv");
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, "username_et", name);
        type(form, "password_et", password);
        press(form, "register_tv");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog);
        press(ShadowDialog.getLatestDialog(), "play_game_tv");
        assertTrue(logins.success != null && UserSession.getInstance().isLoggedIn());
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getId(app, name));
    }

    private void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    private void press(Dialog dialog, String name) {
        view(dialog, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Logins implements OnLoginCallback {
        volatile String success;
        volatile String failureCode;
        String failureMessage;
        int logouts;

        @Override
        public void onLoginSuccess(String result) {
            success = result;
        }

        @Override
        public void onLoginFailure(String code, String message) {
            failureCode = code;
            failureMessage = message;
        }

        @Override
        public void onLogout() {
            logouts++;
        }
    }

    private static class Certification implements OnCertificationCallback {
        volatile int real = -1;
        int age;
        String failureCode;

        @Override
        public void onCertificationSuccess(int real, int age) {
            this.age = age;
            this.real = real;
        }

        @Override
        public void onCertificationFailure(String code, String msg) {
            failureCode = code;
        }
    }
}
