/*
 * Base for every test here, run under Robolectric. setUpSdk nulls the mutable static reference
 * fields of the listed singleton classes, puts APP_ID and APP_KEY into the application meta-data,
 * and starts SdkServer on loopback with ApiUrls.baseUrl aimed at it. tearDownSdk stops the
 * anti-addiction timer and the server, then restores the built-in base URL. waitFor, oAuthPage and
 * pressOnPage let tests step the main looper while answers arrive from server threads.
 */
package com.melvilia.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.melvilia.gamesdk.core.MetaKeys;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.indulge.IndulgeManager;
import com.melvilia.gamesdk.stub.SdkServer;
import com.mob.secverify.OAuthPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh SDK state (the process-wide singletons are dropped, as a new process
 * would have them), the game's manifest meta-data, and the server stand-in on loopback with
 * ApiUrls.baseUrl pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String APP_ID = "1001";
    protected static final String APP_KEY = "test-app-key";

    /**
     * Classes whose non-final static reference fields carry SDK state; a new singleton that keeps
     * state has to be listed here, or its state passes from one test into the next.
     */
    private static final String[] SINGLETONS = {
            "com.melvilia.gamesdk.account.model.UserSession",
            "com.melvilia.gamesdk.core.storage.UserInfoDao",
            "com.melvilia.gamesdk.core.storage.UserInfoStore",
            "com.melvilia.gamesdk.core.storage.DatabaseHelper",
            "com.melvilia.gamesdk.core.storage.SystemDbHelper",
            "com.melvilia.gamesdk.core.DyApiCore",
            "com.melvilia.gamesdk.openapi.DyApiImpl",
            "com.melvilia.gamesdk.util.CustomerServiceConfig",
            "com.melvilia.gamesdk.util.StorageUtils",
            "com.melvilia.gamesdk.util.LoadingDialogHelper",
            "com.melvilia.gamesdk.util.DialogHelper",
            "com.melvilia.gamesdk.indulge.IndulgeManager",
            "com.melvilia.gamesdk.wx.WxLoginManager",
            "com.melvilia.gamesdk.security.RiskDialog",
            "com.melvilia.gamesdk.app.ApplicationHolder",
            "com.melvilia.gamesdk.util.pay.AlipayHelper",
            "com.melvilia.game.library.sdk.OpenApi",
            "com.mob.MobSDK",
    };

    protected Application app;
    protected SdkServer server;

    @Before
    public void setUpSdk() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Only non-final, non-primitive statics are reset: Field.set cannot write a static
                // final field, and a primitive cannot take null.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    // With the static instance field set to null, each singleton starts over as it
                    // would in a new process.
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        // The same Bundle goes into both the package manager's stored PackageInfo and the live
        // ApplicationInfo, so the keys are found through either lookup.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        meta.putString(MetaKeys.appIdKey, APP_ID);
        meta.putString(MetaKeys.appKeyKey, APP_KEY);
        info.applicationInfo.metaData = meta;
        app.getApplicationInfo().metaData = meta;
        server = SdkServer.start();
        ApiUrls.baseUrl = server.baseUrl();
    }

    @After
    public void tearDownSdk() {
        // The timer is stopped before the server it sends heartbeats to is shut down.
        IndulgeManager.getInstance().stopTimer();
        server.stop();
        ApiUrls.baseUrl = ApiUrls.BASE_URL;
    }

    /** Runs the main looper until cond holds (answers come from the HTTP stand-in's threads). */
    protected void waitFor(Condition cond) throws Exception {
        // Ten-second deadline; each pass moves the main looper's clock 10 ms and sleeps 10 ms of
        // real time, so server threads can post their answers in between.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A last idle runs whatever the fulfilled condition posted, so follow-up callbacks have
        // run when waitFor returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one-key authorisation page that SecVerify.verify started, created as the system would. */
    protected Activity oAuthPage() {
        shadowOf(Looper.getMainLooper()).idle();
        // The start of the authorisation page is recorded on the application's shadow, not on an
        // activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OAuthPageActivity.class.getName(), started.getComponent().getClassName());
        // Building the page from the started intent gives it the same extras the system would
        // pass.
        return Robolectric.buildActivity(OAuthPageActivity.class, started).setup().get();
    }

    /** Clicks the view on the page that shows text. */
    protected void pressOnPage(Activity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first matching view is clicked; get(0) throws when no view shows the text, which
        // fails the test.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A check that may throw, so lambdas passed to waitFor can use reflection or I/O.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }
}
