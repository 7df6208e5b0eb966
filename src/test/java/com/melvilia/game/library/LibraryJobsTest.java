/*
 * Robolectric tests that drive the library calls a game makes and check their visible effects:
 * folders and shared state after DyLib.init, the login dialog's callback, reward-video events and
 * the signed reward notice, the two pay callbacks, analytics records, and the fields a preload
 * task hands its manager. app, server and waitFor come from SdkTestCase. Three local helpers
 * support the tests: stderr captures System.err around a block, count tallies the matches in that
 * capture, and sendAllEvents makes one call per analytics event. Several tests rely on call order,
 * for example expecting failures before init and success after it.
 */
package com.melvilia.game.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.melvilia.game.library.open.DyLib;
import com.melvilia.game.library.sdk.OnPayCallback;
import com.melvilia.game.library.sdk.OpenApi;
import com.melvilia.game.library.sdk.alipay.AliPayApi;
import com.melvilia.game.library.sdk.dygame.DyGameApi;
import com.melvilia.game.library.sdk.topon.TopOnApi;
import com.melvilia.game.library.sdk.utils.DyMiitHelper;
import com.melvilia.game.library.sdk.utils.FileUtil;
import com.melvilia.game.library.sdk.utils.SignUtil;
import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.app.ApplicationHolder;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.reward.preload.RewardCampaignsResourceManager;
import com.mintegral.msdk.videocommon.callback.RewardCallback;
import com.mintegral.msdk.videocommon.download.ResourceDownloadManager;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.javascript.AndroidHelper;
import org.cocos2dx.javascript.TalkingDataHelp;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library jobs a game calls: DyLib, DyGameApi, TopOn ads, Alipay, the TalkingData bridge, the Mintegral task. */
public class LibraryJobsTest extends SdkTestCase {
    @Test
    public void dyLibInitKeepsContextMakesFoldersAndSavesOaid() throws Exception {
        // ANDROID_ID is set before init, so any Settings.Secure read made during init sees a known
        // non-empty value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        File share = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/shareImage");
        File download = new File(app.getFilesDir(), "app");
        // Neither folder may exist beforehand, or the isDirectory check after init would not show
        // that init created them.
        assertFalse(share.exists() || download.exists());

        DyLib.init(app, "10", "secret", "huawei");
        assertSame(app, OpenApi.getInstance().getContext());
        assertEquals("huawei", OpenApi.getInstance().getChannel());
        assertTrue(share.isDirectory() && download.isDirectory());
        // The expected update path for id "42" is the id plus ".txt" under cacheDir/rewardData.
        assertEquals(app.getCacheDir().getPath() + "/rewardData/42.txt", FileUtil.getUpdatePath("42"));

        final String[] miit = new String[1];
        // The helper and the DyApi call must yield the same non-null OAID. The one-element arrays
        // let the lambdas pass their result out, since a lambda can only capture effectively final
        // variables.
        new DyMiitHelper(oaid -> miit[0] = oaid).getDeviceIds(app);
        final String[] reported = new String[1];
        DyApiImpl.getDyApi().getOAID(app, oaid -> reported[0] = oaid);
        assertNotNull(miit[0]);
        assertEquals(miit[0], reported[0]);

        // Every public static getter on DyLib is invoked twice and must return the same non-null
        // object both times. A getter that takes parameters would make invoke(null) throw.
        for (Method getter : DyLib.class.getMethods()) {
            if (getter.getName().startsWith("get") && Modifier.isStatic(getter.getModifiers())) {
                Object first = getter.invoke(null);
                assertNotNull(getter.getName(), first);
                assertSame(getter.getName(), first, getter.invoke(null));
            }
        }
    }

    @Test
    public void dyGameLoginReportsResultToCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DyGameApi game = DyLib.getDyGameApi();
        game.init(app);
        // After init(app) and onCreate(activity), the asserts expect ApplicationHolder to hold app
        // and DyApiCore's current activity to be this activity.
        game.onCreate(activity);
        assertSame(app, ApplicationHolder.getApplication());
        assertSame(activity, DyApiCore.getInstance().getCurrentActivity());

        final List<String> results = new ArrayList<>();
        // With true as the second argument, the assert that follows expects DyApiCore to report
        // landscape orientation.
        game.login(activity, true, (code, message) -> results.add(code + ":" + message));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, DyApiCore.getInstance().getScreenOrientation());
        // The login form is the latest dialog shown, and its views are found by resource name
        // through ResourceUtils. Renaming those ids in the layout breaks this test.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtils.getId(app, "username_et"))).setText("nobody");
        ((EditText) dialog.findViewById(ResourceUtils.getId(app, "password_et"))).setText("secret1");
        dialog.findViewById(ResourceUtils.getId(app, "play_game_tv")).performClick();
        // The callback fires asynchronously, so waitFor polls until it has added an entry. Exactly
        // one entry is expected: code 1003 joined to its message by a colon.
        waitFor(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("1003:账号不存在"), results);
    }

    @Test
    public void topOnPlaysRewardVideoAndVerifiesReward() throws Exception {
        DyLib.init(app, "10", "secret", "huawei");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopOnApi topOn = DyLib.getTopOnApi();
        final List<String> events = new ArrayList<>();
        // Before TopOn init, both calls must print an SDKInitException to stderr, one each, and
        // fire no events.
        String err = stderr(() -> {
            topOn.preloadRewardVideoAd(activity);
            topOn.loadRewardVideoAd(activity, "u1", "code1", "10", "ext", (type, msg) -> events.add(type));
        });
        // Idling the main looper runs everything posted to it, so an event posted asynchronously
        // would be caught by the isEmpty check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(err, "TopOnApi$SDKInitException: TopOn：请先初始化SDK，调用init()方法"));
        assertTrue(events.isEmpty());

        topOn.init(app, "a1", "k1", "huawei", false);
        // The placement "code1" is set and preloaded before it is loaded.
        topOn.setRewardVideoCode("code1");
        topOn.preloadRewardVideoAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> messages = new ArrayList<>();
        topOn.loadRewardVideoAd(activity, "u1", "code1", "10", "ext", (type, msg) -> {
            events.add(type);
            messages.add(msg);
        });
        // A second load made straight after the first must not reach its callback. The expected
        // list holds only the first callback's three events, none starting with "second".
        topOn.loadRewardVideoAd(activity, "u1", "code1", "10", "ext", (type, msg) -> events.add("second " + type));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onAdShow", "onVideoComplete", "onAdClose"), events);
        // the reward notice reaches the reward host (the HTTPS stand-in) for this player and order
        waitFor(() -> server.last("advert/notify") != null);
        Map<String, String> notice = server.last("advert/notify").params;
        assertEquals("u1", notice.get("user_id"));
        assertEquals("10", notice.get("reward_amount"));
        // messages.get(1) belongs to the second event, onVideoComplete, and must equal the
        // notice's trans_id.
        assertEquals(messages.get(1), notice.get("trans_id"));
        // The notice sign must be SHA256 of "YOUR_SEC_KEY:" followed by that same transaction id.
        assertEquals(SignUtil.SHA256("YOUR_SEC_KEY:" + messages.get(1)), notice.get("sign"));

        // a placement the ad service does not know: the load fails
        events.clear();
        // An empty placement id must end in one onVideoError whose message carries code 4002.
        topOn.loadRewardVideoAd(activity, "u1", "", "10", "ext", (type, msg) -> events.add(type + " " + msg));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("onVideoError 视频错误 code=4002 mgs=placement id is empty"), events);
    }

    @Test
    public void aliPayReportsUnpaidThenPaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        OnPayCallback callback = new OnPayCallback() {
            @Override
            public void paySuccess(int platform, String msg) {
                results.add("success " + platform + " " + msg);
            }

            @Override
            public void payFailed(int platform, String msg) {
                results.add("failed " + platform + " " + msg);
            }
        };
        // With no result queued in PayTask, the first pay must fail with platform 1 and an empty
        // message.
        AliPayApi.newInstance().aliPay(activity, "order=1", callback);
        waitFor(() -> results.size() == 1);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{\"out_trade_no\":\"1\"}");
        // The queued map is what the next pay gets back. resultStatus "9000" must lead to
        // paySuccess, with the result text as the message.
        PayTask.setNextResult(paid);
        AliPayApi.newInstance().aliPay(activity, "order=1", callback);
        waitFor(() -> results.size() == 2);
        // Failure must come first and success second, matching the order of the two pay calls.
        assertEquals(Arrays.asList("failed 1 ", "success 1 {\"out_trade_no\":\"1\"}"), results);
    }

    @Test
    public void talkingDataEventsNeedBuildThenReachAnalytics() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidHelper.setContext(activity);
        int before = TalkingDataGA.getRecords().size();
        // Before build, each of the nine sendAllEvents calls must print one "Talking is
        // uninitialized" throwable and add no record. Records are compared from before onward, so
        // entries already in the list do not affect the test.
        String err = stderr(LibraryJobsTest::sendAllEvents);
        assertEquals(9, count(err, "java.lang.Throwable: Talking is uninitialized"));
        assertEquals(before, TalkingDataGA.getRecords().size());

        TalkingDataHelp.build("td-key", "huawei");
        sendAllEvents();
        List<TalkingDataGA.Record> records = TalkingDataGA.getRecords();
        // build must record init with the key and channel, and each helper call must then add one
        // record, in call order.
        assertEquals("[init[td-key, huawei], setAccount[u1], setLevel[3], onReward[12.5, daily], "
                        + "onPurchase[gem, 2, 9.99], onUse[gem, 1], onBegin[m1], onCompleted[m1], onFailed[m2, dead], "
                        + "onEvent[click, shop]]",
                records.subList(before, records.size()).toString());
        // The activity given to setContext must still be returned after build.
        assertSame(activity, AndroidHelper.getContext());
    }

    @Test
    public void preloadTemplateTaskHandsManagerItsRequest() throws Exception {
        RewardCampaignsResourceManager manager = new RewardCampaignsResourceManager();
        manager.loadListener = new RewardCampaignsResourceManager.LoadListener() {
        };
        CampaignEx campaign = new CampaignEx();
        campaign.setRewardTemplateMode(new CampaignEx.RewardTemplateMode("http://127.0.0.1/template.html"));
        WindVaneWebView webView = new WindVaneWebView(app);
        List<CampaignEx> campaigns = Collections.singletonList(campaign);
        RewardCallback callback = new RewardCallback() {
        };
        // The task is created by reflection from its class name. Index 0 assumes a single declared
        // constructor, since the array's order is not specified, and the arguments must match that
        // constructor's parameter order. run is called directly, so the task runs synchronously on
        // the test thread.
        Constructor<?> make = Class.forName("com.mintegral.msdk.reward.preload.PreloadTemplateTask")
                .getDeclaredConstructors()[0];
        make.setAccessible(true);
        ((Runnable) make.newInstance(manager, true, webView, campaign, campaigns, "unit1", callback, "ru1")).run();

        // After run, the manager's first preload record must hold each argument unchanged, the URL
        // taken from the campaign's template mode, a retry of 0, and the download task registered
        // for that URL.
        RewardCampaignsResourceManager.TemplatePreload p = manager.getPreloads().get(0);
        assertTrue(p.isPreload);
        assertSame(webView, p.webView);
        assertEquals("http://127.0.0.1/template.html", p.templateUrl);
        assertEquals(0, p.retry);
        assertSame(campaign, p.campaignEx);
        assertSame(campaigns, p.campaignList);
        assertSame(ResourceDownloadManager.getInstance().findByUrl("http://127.0.0.1/template.html"), p.downloadTask);
        assertEquals("unit1", p.unitId);
        assertSame(callback, p.callback);
        assertEquals("ru1", p.ru);
        assertSame(manager.loadListener, p.loadListener);
    }

    private static void sendAllEvents() {
        TalkingDataHelp.setAccount("u1");
        TalkingDataHelp.setLevel("3");
        TalkingDataHelp.onReward("12.5", "daily");
        TalkingDataHelp.onPurchase("gem", "2", "9.99");
        TalkingDataHelp.onUse("gem", "1");
        TalkingDataHelp.onBegin("m1");
        TalkingDataHelp.onCompleted("m1");
        TalkingDataHelp.onFailed("m2", "dead");
        TalkingDataHelp.onEvent("click", "shop");
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces. For
        // example, "xaxa" split on "a" gives "x", "x", "", which is a count of 2. Pattern.quote
        // makes characters such as "$" and "(" in the searched text literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static String stderr(Runnable r) throws Exception {
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The capture stream autoflushes and encodes UTF-8, matching the decode below, so
        // non-ASCII messages come back intact. finally restores System.err even if the block
        // throws.
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            r.run();
        } finally {
            System.setErr(old);
        }
        return out.toString("UTF-8");
    }
}
