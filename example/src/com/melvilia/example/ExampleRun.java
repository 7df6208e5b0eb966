/*
 * Runs the example game end to end under Robolectric. It starts SdkServer on loopback, points
 * ApiUrls.baseUrl at it, launches ExampleActivity, then walks through the SDK's dialogs by finding
 * views by name and clicking them. waitFor drives the main looper in short slices until a
 * condition holds, because server replies arrive on other threads and are posted back. At the end
 * it lists every path the server received, which shows the calls the flow made.
 */
package com.melvilia.example;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.melvilia.gamesdk.account.dialog.AccountActionDialog;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.pay.PayDialog;
import com.melvilia.gamesdk.stub.SdkServer;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.ui.dialog.RegisterSuccessDialog;
import com.melvilia.gamesdk.ui.login.AccountLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example under Robolectric (mvn -B -q test -Pexample): the server stand-in on
 * loopback with ApiUrls.baseUrl pointed at it, then the example activity, and plays the player:
 * registers an account, enters the game, picks Alipay (the stand-in answers unpaid) and closes
 * the pay dialog. The example prints what the SDK reports to it ("[game]"); this prints the
 * player's steps ("[player]").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
// The Application (which starts the SDK) is made only once baseUrl points at the stand-in.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        ApiUrls.baseUrl = server.baseUrl();
        say("server stand-in at " + server.baseUrl());
        // setup() runs create, start and resume, so ExampleActivity.onCreate has already called
        // login when this returns.
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();

        // The run expects login to fall through to AccountLoginDialog, whose quick register link
        // leads to the register dialog.
        click(waitForDialog(AccountLoginDialog.class), "quick_register_tv");
        BaseDialog register = waitForDialog(AccountActionDialog.class);
        type(register, "username_et", "player01");
        type(register, "password_et", "secret123");
        // register_tv checks that the name is present and the password has at least 6 characters
        // before registering; "secret123" has 9, so it passes.
        click(register, "register_tv");
        click(waitForDialog(RegisterSuccessDialog.class), "play_game_tv");

        // After play_game_tv, the example's login callback runs enterGame, which opens PayDialog.
        BaseDialog pay = waitForDialog(PayDialog.class);
        click(pay, "alipay_pay_layout");
        // Clearing toasts first means the wait below sees only the toast caused by this payment
        // attempt, not one left over from registration.
        ShadowToast.reset();
        click(pay, "pay_now_tv");
        waitFor("Alipay's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        say("sees the toast " + ShadowToast.getTextOfLatestToast());
        click(pay, "close_iv");

        // The activity goes through pause, stop and destroy so the SDK's lifecycle hooks run
        // before the server is stopped and its requests are read.
        game.pause().stop().destroy();
        server.stop();
        StringBuilder paths = new StringBuilder();
        for (SdkServer.Request request : server.requests()) {
            paths.append(' ').append(request.path);
        }
        say("the server stand-in was asked:" + paths);
    }

    private static BaseDialog waitForDialog(Class<? extends BaseDialog> type) throws Exception {
        waitFor(type.getSimpleName(), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Both checks are needed: the latest dialog may still be the previous one, or the new
            // one may exist before it is showing.
            return type.isInstance(dialog) && dialog.isShowing();
        });
        say("sees " + type.getSimpleName());
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until cond holds (answers come from the stand-in's threads). */
    private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        // Ten seconds in all; each pass advances the looper clock by 10 ms and also sleeps 10 ms
        // of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
        }
    }

    private static void type(BaseDialog dialog, String name, String text) {
        ((EditText) dialog.findViewByName(name)).setText(text);
        say("types " + name + " = " + text);
    }

    private static void click(BaseDialog dialog, String name) throws Exception {
        say("clicks " + name);
        // The idle after the click lets the handlers the click posted run before the next step.
        dialog.findViewByName(name).performClick();
        idle();
    }

    private static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        // The real sleep gives server and HTTP threads time to post their answers, which advancing
        // only the looper clock would not do.
        Thread.sleep(10);
    }

    private static void say(String text) {
        System.out.println("[player] " + text);
    }
}
