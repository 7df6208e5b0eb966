/*
 * Pays through DyApiImpl.pay and checks the dialogs, the requests the stub server records and what
 * the pay callback receives. Each login call re-initializes the SDK, builds a fresh activity
 * through a kept controller, registers a new user payerN and waits until the session shows that
 * name. pay appends "success:" or "failure:code:message" to results, idles the main looper and
 * returns the latest dialog. server.setThemeType selects the dialog: the default gives PayDialog
 * and theme 1 gives PayProcessDialog. The view helpers go through BaseDialog.findViewByName, so
 * they work only on SDK dialogs.
 */
package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.pay.coupon.CouponDialog;
import com.melvilia.gamesdk.stub.SdkServer;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.ui.login.LoginCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment jobs, from pay(activity, DyPayInfo, OnPayCallback) to what the callback gets and what shows. */
public class PayJobsTest extends SdkTestCase {

    /**
     * Kept so tests can pause and resume the activity, which simulates coming back from an outside
     * payment page.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Counts logins so that every registration uses a new name: payer1, payer2 and so on.
     */
    private int logins;

    @Test
    public void guardsToastAndOpenNothing() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pay(info(600, "x"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        for (int theme = 0; theme <= 1; theme++) {
            server.setThemeType(theme);
            login();
            pay(null);
            assertEquals("支付信息为空", ShadowToast.getTextOfLatestToast());
            pay(info(0, "x"));
            assertEquals("支付金额不能小于零", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void payDialogAlipay() throws Exception {
        login();
        // Anti-addiction is turned off here. The refusal test leaves it on and sees an
        // order/real_verify request before any order.
        DyApiImpl.getDyApi().setUseSDKAntiAddiction(false);
        // Amounts are in fen, so 600 shows as 6元. With no product text, the product line reads as
        // a recharge of that amount.
        DyPayInfo info = info(600, null);
        info.setRoleId("r1");
        info.setProductId("p6");
        Dialog d = pay(info);
        assertTrue(d instanceof PayDialog && d.isShowing());
        assertEquals("充值6元", text(d, "product_tv"));
        assertEquals("6元", text(d, "pay_amount_tv"));
        assertEquals("支付6元", text(d, "pay_now_tv"));
        // The two pay choices are exclusive: selecting one shows its tick and hides the other.
        click(d, "wechat_pay_layout");
        assertEquals(View.VISIBLE, view(d, "weixin_right_iv").getVisibility());
        assertEquals(View.GONE, view(d, "alipay_right_iv").getVisibility());
        click(d, "alipay_pay_layout");
        assertEquals(View.VISIBLE, view(d, "alipay_right_iv").getVisibility());
        assertEquals(View.GONE, view(d, "weixin_right_iv").getVisibility());

        // By default the PayTask stub answers 6001, a user cancel. That shows a toast, keeps the
        // dialog open and reports nothing, while order/place has already recorded the order
        // fields.
        click(d, "pay_now_tv");
        waitFor(() -> "(6001)用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        SdkServer.Request place = server.last("order/place");
        assertEquals("alipay", place.params.get("pay_type"));
        assertEquals("600", place.params.get("amount"));
        assertEquals("g600", place.params.get("game_order_id"));
        assertEquals("r1", place.params.get("role_id"));
        assertEquals("p6", place.params.get("product_id"));
        assertTrue(d.isShowing());
        assertTrue(results.isEmpty());

        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        // resultStatus 9000 makes the next PayTask call succeed. The callback then gets one
        // success result with code "0" and the dialog closes.
        PayTask.setNextResult(paid);
        click(d, "pay_now_tv");
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("success:{\"code\":\"0\""));
        assertFalse(d.isShowing());
        assertEquals(1, results.size());
    }

    @Test
    public void wechatH5QueriesOnReturn() throws Exception {
        login();
        DyApiImpl.getDyApi().setUseSDKAntiAddiction(false);
        Dialog d = pay(info(1200, "钻石x120"));
        assertEquals("钻石x120", text(d, "product_tv"));
        click(d, "wechat_pay_layout");
        click(d, "pay_now_tv");
        // WeChat pay loads the server's html/pay page for the new order in web_view, sending
        // ApiUrls.baseUrl as the Referer.
        WebView web = (WebView) view(d, "web_view");
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("weixin", server.last("order/place").params.get("pay_type"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(server.baseUrl() + "html/pay/?orderNum="));
        assertEquals(ApiUrls.baseUrl, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // Returning to the activity queries order/paystate, and the unpaid answer shows code 2004.
        // A second return for the same order sends no further query, so the count stays at 1.
        controller.pause().resume();
        waitFor(() -> "(2004)订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().resume();
        idle(100);
        assertEquals(1, count("order/paystate"));
        assertTrue(d.isShowing() && results.isEmpty());

        // Paying again places a new order with a new URL. Once that order is marked paid, the next
        // return queries again, for 2 in total, and reports success with its orderNum.
        click(d, "pay_now_tv");
        waitFor(() -> !url.equals(shadowOf(web).getLastLoadedUrl()));
        // The regex drops everything through "orderNum=", leaving only the order number.
        String orderNum = shadowOf(web).getLastLoadedUrl().replaceAll(".*orderNum=", "");
        server.setPaid(orderNum);
        controller.pause().resume();
        waitFor(() -> !results.isEmpty());
        assertEquals(2, count("order/paystate"));
        assertEquals(1, results.size());
        assertTrue(results.get(0).contains("\"orderNum\":\"" + orderNum + "\""));
        assertFalse(d.isShowing());
    }

    @Test
    public void notAdultRefusalShowsIndulgeDialog() throws Exception {
        login();
        // The pre-check refusal shows IndulgeDialog with the server's message and a real-name
        // button, and order/place is never requested.
        server.setRealVerifyRefusal("50005", "未实名用户不能充值");
        Dialog d = pay(info(600, "x"));
        click(d, "pay_now_tv");
        waitFor(() -> shown(IndulgeDialog.class) != null);
        Dialog indulge = shown(IndulgeDialog.class);
        assertEquals("未实名用户不能充值", text(indulge, "message_tv"));
        assertEquals("去实名认证", text(indulge, "confirm_tv"));
        assertEquals("600", server.last("order/real_verify").params.get("amount"));
        assertNull(server.last("order/place"));

        // the coupon query fails: the pre-check still asks for the whole amount
        d.dismiss();
        // With theme 1 and the optimal-coupon query failing with 500, a "(500)" toast shows, yet
        // the pre-check still sends the full 800.
        server.setThemeType(1);
        server.setStatus(ApiUrls.PAY_COUPON_OPTIMAL, 500);
        login();
        Dialog b = pay(info(800, "x"));
        waitFor(() -> server.last(ApiUrls.PAY_COUPON_OPTIMAL) != null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("(500)"));
        click(b, "pay_now_tv");
        waitFor(() -> "800".equals(server.last("order/real_verify").params.get("amount")));
    }

    @Test
    public void coinsPayAndBackRestoresChoice() throws Exception {
        login();
        DyApiImpl.getDyApi().setUseSDKAntiAddiction(false);
        // Balances are 3.5 platform and 20 professional against a 10元 order; the other-pay page
        // opens with the professional coin ticked.
        server.setCoins(3.5, 20);
        Dialog d = pay(info(1000, "x"));
        click(d, "wechat_pay_layout");
        openOtherPay(d);
        assertEquals("平台币(余额3.5元)", text(d, "platform_balance_tv"));
        assertEquals("专用币(余额20.0元)", text(d, "professional_balance_tv"));
        assertEquals(View.VISIBLE, view(d, "professional_right_iv").getVisibility());
        assertEquals(View.GONE, view(d, "platform_right_iv").getVisibility());

        // back_iv returns to the normal page and keeps the WeChat choice made before, so paying
        // places a weixin order. The other-pay page then places a "special" order that succeeds
        // with payStatus 1.
        click(d, "back_iv");
        assertEquals(View.VISIBLE, view(d, "normal_pay_parent_layout").getVisibility());
        click(d, "pay_now_tv");
        waitFor(() -> shadowOf((WebView) view(d, "web_view")).getLastLoadedUrl() != null);
        assertEquals("weixin", server.last("order/place").params.get("pay_type"));

        openOtherPay(d);
        click(d, "pay_now_tv");
        waitFor(() -> !results.isEmpty());
        assertEquals("special", server.last("order/place").params.get("pay_type"));
        assertTrue(results.get(0).startsWith("success:") && results.get(0).contains("\"payStatus\":1"));
        assertFalse(d.isShowing());
    }

    @Test
    public void closingReportsCancelOnce() throws Exception {
        login();
        Dialog d = pay(info(600, "x"));
        // close_iv reports the cancel once per dialog type; the extra dismiss on the closed dialog
        // adds nothing, so two failures total.
        click(d, "close_iv");
        assertFalse(d.isShowing());
        d.dismiss();
        server.setThemeType(1);
        login();
        Dialog b = pay(info(600, "x"));
        assertTrue(b instanceof PayProcessDialog);
        click(b, "close_iv");
        assertFalse(b.isShowing());
        assertEquals(2, results.size());
        assertEquals("failure:-1:取消支付", results.get(0));
        assertEquals("failure:-1:取消支付", results.get(1));
    }

    @Test
    public void payProcessWithWayAndCoupons() throws Exception {
        server.setThemeType(1);
        login();
        DyApiImpl.getDyApi().setUseSDKAntiAddiction(false);
        server.setCoins(5, 30);
        // Each coupon gives a discount in yuan and a threshold in fen. On 1000 the optimal pick is
        // c1, showing -2.00 and 支付8元. c3 needs 5000, so the list shows only two.
        server.addCoupon("c1", "满10减2", 2, 1000);
        server.addCoupon("c2", "满5减1", 1, 500);
        server.addCoupon("c3", "满50减10", 10, 5000);
        Dialog d = pay(info(1000, "x"));
        waitFor(() -> "最大优惠".equals(text(d, "coupon_count_tv")));
        assertEquals("-2.00元", text(d, "discount_tv"));
        assertEquals("支付8元", text(d, "pay_now_tv"));

        click(d, "pay_way_layout");
        Dialog way = shown(PayWayDialog.class);
        assertEquals("专用币(余额30.0元)", text(way, "professional_balance_tv"));
        // Platform 5 is below the 8元 payable and shows as insufficient with a recharge link;
        // professional 30 covers it.
        assertEquals("平台币(余额不足)", text(way, "platform_balance_tv"));
        assertEquals(View.VISIBLE, view(way, "platform_recharge_tv").getVisibility());
        click(way, "professional_pay_layout");
        // The pay-way label changes only after a delay, so it still shows the old way until
        // idle(200) has run.
        assertEquals("支付宝", text(d, "pay_way_tv"));
        idle(200);
        assertEquals("专业币", text(d, "pay_way_tv"));
        assertFalse(way.isShowing());

        click(d, "coupon_parent_layout");
        Dialog coupons = shown(CouponDialog.class);
        ListView list = (ListView) view(coupons, "list_view");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Adding c2, row 1, brings the discount to 2+1 = 3, so 10−3 = 7元. The order sends
        // coupon_ids c1,c2 and the result reports amount 700.
        list.getAdapter().getView(1, null, list).performClick();
        click(coupons, "confirm_tv");
        assertEquals("2张可用", text(d, "coupon_count_tv"));
        assertEquals("-3.00元", text(d, "discount_tv"));
        assertEquals("支付7元", text(d, "pay_now_tv"));

        click(d, "pay_now_tv");
        waitFor(() -> !results.isEmpty());
        SdkServer.Request place = server.last("order/place");
        assertEquals("special", place.params.get("pay_type"));
        assertEquals("c1,c2", place.params.get("coupon_ids"));
        assertTrue(results.toString(), results.get(0).contains("\"amount\":700"));
    }

    private void login() throws Exception {
        DyApiImpl.getDyApi().init(app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        DyApiImpl.getDyApi().onCreate(activity);
        final String name = "payer" + (++logins);
        // The callback's "1" and null arguments are passed as they stand. The wait ends when the
        // session's username matches the newly registered name.
        new MemberApi().registerByUsername(name, "pw123456", new LoginCallback(activity, "pw123456", "1", null));
        waitFor(() -> name.equals(UserSession.getInstance().getUsername()));
    }

    private Dialog pay(DyPayInfo info) {
        DyApiImpl.getDyApi().pay(activity, info, new OnPayCallback() {
            @Override
            public void onPaySuccess(String result) {
                results.add("success:" + result);
            }

            @Override
            public void onPayFailure(String code, String message) {
                results.add("failure:" + code + ":" + message);
            }
        });
        // Idling runs the posted work that shows the pay dialog or toast before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void openOtherPay(Dialog d) throws Exception {
        click(d, "other_pay_layout");
        // The page switch is asynchronous, so the test waits for the other-pay layout to become
        // visible before checking the back arrow.
        waitFor(() -> view(d, "other_pay_parent_layout").getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(d, "back_iv").getVisibility());
    }

    private static DyPayInfo info(long amount, String product) {
        DyPayInfo info = new DyPayInfo();
        info.setAmount(amount);
        info.setProductInro(product);
        // The game order id follows the amount, so 600 gives "g600", as payDialogAlipay asserts.
        info.setGameOrderId("g" + amount);
        return info;
    }

    private int count(String path) {
        int n = 0;
        for (SdkServer.Request r : server.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    private static void idle(long ms) throws Exception {
        // The real sleep lets background threads progress, and idleFor then moves the looper clock
        // by the same time so that delayed posts run.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static Dialog shown(Class<?> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last showing dialog of the type in shown order, or null when none matches.
            found = type.isInstance(d) && d.isShowing() ? d : found;
        }
        return found;
    }

    private static View view(Dialog d, String name) {
        // The cast fails for any dialog that is not a BaseDialog.
        return ((BaseDialog) d).findViewByName(name);
    }

    private static String text(Dialog d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    private static void click(Dialog d, String name) {
        view(d, name).performClick();
        // Idles after each click so that posted view changes are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
