/*
 * Checks two game-facing calls of the API singleton: role info reaching the server with the
 * session's user key, and the exit dialog calling back only on confirm. @Before initializes the
 * SDK, registers the Logins recorder and calls onCreate with a fresh activity, and @After calls
 * onDestroy on it. register walks the visible registration flow, so the upload test has a
 * logged-in session. press idles the main looper after every click so that posted dialog changes
 * are visible before the next lookup.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.ui.dialog.RegisterSuccessDialog;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's calls through DyApiImpl.getDyApi(): role upload and exit. */
public class GameApiTest extends SdkTestCase {

    private IDyApi api;
    private Activity activity;
    private final Logins logins = new Logins();

    /**
     * init runs before the login callback is set and before onCreate; every call in the tests goes
     * through the same singleton.
     */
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
    public void uploadRoleInfoArrivesAtServer() throws Exception {
        // Registering first gives the session a user key, which the upload must carry.
        register("player3", "secret3");
        DyRoleInfo role = new DyRoleInfo();
        // CREATE_ROLE is expected on the wire as "createRole", and the level 12 as the string
        // "12".
        role.setType(DyRoleInfo.TYPE.CREATE_ROLE);
        role.setRoleId("r9");
        role.setRoleName("剑客");
        role.setRoleLevel(12);
        api.uploadRoleInfo(activity, role);
        // The upload is asynchronous, so the test waits until the stub server has a
        // member/gamehandle request before reading it.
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
    public void exitDialogConfirmsOnExit() {
        AtomicInteger exits = new AtomicInteger();
        // The counter's method reference serves as the exit callback; cancel must leave it at 0
        // and ok must raise it to exactly 1.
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
        // Passing false to login, the account page's quick_register_tv opens the registration
        // form.
        api.login(activity, false);
        press(ShadowDialog.getLatestDialog(), "quick_register_tv");
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, "username_et", name);
        type(form, "password_et", password);
        press(form, "register_tv");
        // Registration goes over the network, so the test waits for the success dialog instead of
        // idling once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog);
        press(ShadowDialog.getLatestDialog(), "play_game_tv");
        // Both the callback result and the session state must show a login after play_game_tv.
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

    /**
     * Keeps only the last success result. The field is volatile so that a write from the thread
     * that delivers the callback is visible to the asserting test thread.
     */
    private static class Logins implements OnLoginCallback {
        volatile String success;

        @Override
        public void onLoginSuccess(String result) {
            success = result;
        }

        @Override
        public void onLoginFailure(String code, String message) {
        }

        @Override
        public void onLogout() {
        }
    }
}
