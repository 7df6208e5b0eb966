/*
 * Shows a payment sheet with the product and amount, lets the user change the pay method and
 * coupons, and then creates an order that is completed through Alipay, a WeChat web page, or
 * directly for coin payments. onCreate binds the views and wires the listeners, which also
 * registers activity lifecycle callbacks. It then fetches coupons, which fill in the coin
 * balances, the coupon ids and payableAmount. The pay button runs startPay. For users who are not
 * adults, and only while anti-addiction is on, startPay first passes a real-name check; requestPay
 * then creates the order. After a WeChat page is loaded, the next resume of any activity triggers
 * queryOrder. Every success path sets paid, reports through DyApiCore and closes the dialog;
 * dismissing without paid cancels the payment.
 */
package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.pay.api.PayApi;
import com.melvilia.gamesdk.pay.coupon.CouponCallback;
import com.melvilia.gamesdk.pay.coupon.CouponDialog;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.LogUtils;
import com.melvilia.gamesdk.util.MoneyUtil;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.util.WebViewSettings;
import com.melvilia.gamesdk.util.pay.AlipayHelper;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付界面 b
 */
public class PayProcessDialog extends BaseDialog {
    /**
     * Order details passed in; requestPay writes the server's order number into it, and the resume
     * callback and queryOrder read it back.
     */
    private DyPayInfo payInfo;
    //1、支付界面控件
    private View couponLayout;
    private View payWayLayout;
    private TextView productText;
    private TextView amountText;
    private ImageView closeIcon;
    private TextView payNowButton;
    //2、显示webView
    private WebView webView;
    //3、支付方式
    private ImageView payIcon;
    private TextView payWayText;
    //4、优惠券
    private TextView couponCountText;
    private TextView discountText;
    /**
     * The constructor overwrites this default, and a choice made in PayWayDialog replaces it
     * later.
     */
    private PAY_TYPE payType = PAY_TYPE.ALIPAY;
    //5、优惠券
    private List<String> couponIds = new ArrayList<>();
    /**
     * Extra headers for the WeChat pay page load; bindAmounts adds the Referer.
     */
    private Map<String, String> headers = new HashMap<>();
    private Handler handler;
    /**
     * Coin balances in yuan, taken from the coupon query and passed to PayWayDialog; they stay 0
     * if that query never succeeds.
     */
    private double specialCoins;
    private double platformCoins;
    /**
     * Amount due in cents after the discount, never below 0. It is held as a double and cut to a
     * long when shown or sent.
     */
    private double payableAmount;

    /**
     * Set by each success path so that the dismiss listener does not cancel the payment.
     */
    private boolean paid;
    /**
     * Timeout runnable for the WeChat page. It is built once, reposted on each WeChat attempt, and
     * removed when the WeChat URL is intercepted.
     */
    private Runnable timeoutTask;
    /**
     * Set after the WeChat page is loaded, so that coming back from the WeChat app leads to an
     * order query.
     */
    private boolean awaitingReturn;

    /**
     * Registered on the Application when listeners are bound and unregistered on dismiss, so it
     * sees every activity of the app; only onActivityResumed does any work.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The flag is cleared before the query, so later resumes do not query the same order
            // again.
            if (awaitingReturn && !TextUtils.isEmpty(payInfo.getOrderId())) {
                awaitingReturn = false;
                queryOrder(payType, payInfo.getOrderId());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public PayProcessDialog(Activity context, DyPayInfo payInfo, PAY_TYPE payType) {
        super(context);
        this.payInfo = payInfo;
        this.payType = payType;
        // Handler() binds to the Looper of the constructing thread, so the timeout task runs on
        // that thread.
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime through ResourceUtils rather than through a
        // generated R id.
        setContentView(ResourceUtils.getLayout(getActivity(), "dy_pay_b_activity"));
        initViews();
        setupWebView();
        bindAmounts();
        bindListeners();
        // Runs last because its callback writes to views bound above. Until it succeeds, both coin
        // balances stay 0 and payableAmount is the whole amount.
        loadCoupons();
    }

    private void initViews() {
        payWayLayout = findViewByName("pay_way_layout");
        productText = (TextView) findViewByName("product_tv");
        amountText = (TextView) findViewByName("pay_amount_tv");
        closeIcon = (ImageView) findViewByName("close_iv");
        payNowButton = (TextView) findViewByName("pay_now_tv");
        webView = (WebView) findViewByName("web_view");
        payIcon = (ImageView) findViewByName("pay_icon_iv");
        payWayText = (TextView) findViewByName("pay_way_tv");
        discountText = (TextView) findViewByName("discount_tv");
        couponCountText = (TextView) findViewByName("coupon_count_tv");
        couponLayout = findViewByName("coupon_parent_layout");
    }

    /**
     * Fills the labels from the full amount. The product label falls back to a "充值…元" text when
     * there is no product description. Until coupons load, the full amount is what is due.
     */
    private void bindAmounts() {
        if (!TextUtils.isEmpty(payInfo.getProductInro())) {
            productText.setText(payInfo.getProductInro());
        } else {
            productText.setText("充值" + MoneyUtil.formatCents(payInfo.getAmount()) + "元");
        }
        amountText.setText(MoneyUtil.formatCents(payInfo.getAmount()) + "元");
        payNowButton.setText("支付" + MoneyUtil.formatCents(payInfo.getAmount()) + "元");
        payableAmount = payInfo.getAmount();
        refreshPayIcon();
        headers.put("Referer", ApiUrls.baseUrl);
    }

    private void bindListeners() {
        payWayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet opens with the current type and the coin balances last loaded. Its
                // listener only swaps payType and the icon, and does not touch the coupons or the
                // amount.
                PayWayDialog payWayDialog = PayWayDialog.openPayWayDialog(getActivity(), payType, platformCoins, specialCoins, payInfo);
                payWayDialog.setPayTypeListener(new PayWayDialog.PayTypeListener() {
                    @Override
                    public void onPayTypeChosen(PAY_TYPE type) {
                        payType = type;
                        refreshPayIcon();
                    }
                });
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog.openCouponDialog(getActivity(), payInfo, couponIds, new CouponCallback() {
                    @Override
                    public void onCouponsSelected(List<String> ids, double discount) {
                        // The discount comes in yuan and the amount in cents, hence ×100. For
                        // example, 1000 − 3.5×100 = 650 cents; a discount of 12 on 1000 gives
                        // −200, which is clamped to 0.
                        couponIds = ids;
                        couponCountText.setText(ids.size() + "张可用");
                        discountText.setText(String.format("-%.2f元", discount));
                        payableAmount = payInfo.getAmount() - discount * 100;
                        if (payableAmount <= 0) {
                            payableAmount = 0;
                        }
                        payNowButton.setText("支付" + MoneyUtil.formatCents(((long) payableAmount)) + "元");
                        // A yellow border marks that coupons are applied and blue that none are,
                        // the same rule loadCoupons uses.
                        if (couponIds.size() > 0) {
                            payNowButton.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_yellow_c_22_border"));
                        } else {
                            payNowButton.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_blue_c_22_bg"));
                        }
                    }
                });
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The unregister call is wrapped so that a failure there cannot skip the cancelPay
                // step below.
                try {
                    getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!paid) {
                    // Reports the cancel with the pay type selected at the time of closing.
                    DyApiCore.getInstance().cancelPay(payType);
                }
            }
        });
        getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void refreshPayIcon() {
        if (payType == PAY_TYPE.ALIPAY) {
            payIcon.setImageResource(getDrawableId("dy_sdk_pay_alipay_icon"));
            payWayText.setText("支付宝");
        } else if (payType == PAY_TYPE.WEIXIN) {
            payIcon.setImageResource(getDrawableId("dy_sdk_pay_wechat_icon"));
            payWayText.setText("微信");
        } else if (payType == PAY_TYPE.PLATFORM) {
            payIcon.setImageResource(getDrawableId("dy_sdk_pay_platform_icon"));
            payWayText.setText("平台币");
        } else if (payType == PAY_TYPE.SPECIAL) {
            payIcon.setImageResource(getDrawableId("dy_sdk_pay_professional_icon"));
            payWayText.setText("专业币");
        }
    }/*
     * ====================正式充值支付===========
     */
    //4、需要webView处理的支付

    private void setupWebView() {
        // Shared WebView settings are applied before the bridge and the clients are attached.
        WebViewSettings.setup(webView);
        // JsBridge
        webView.addJavascriptInterface(new JsBridge(), "melvilia");
        // 允许js弹出对话框
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Log.i("json", "weixin Url = " + url);
                // Returning true for an empty URL keeps the WebView from loading it.
                if (TextUtils.isEmpty(url)) {
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Blanks the page and drops the pending timeout, so the timeout
                                // toast does not fire while the user is in WeChat.
                                webView.loadUrl("");
                                if (timeoutTask != null) {
                                    handler.removeCallbacks(timeoutTask);
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast("请先安装微信");
                                LoadingDialogHelper.dismiss();
                            }
                        }
                    });
                    return true;
                }
                // Any other URL loads normally inside the WebView.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
    }
    //2、开始支付

    private void startPay() {
        // Adults, or all users while anti-addiction is off, go straight to requestPay, which shows
        // its own loading dialog. Other users get the loading dialog here and pass the real-name
        // check first.
        boolean isAdult = UserSession.getInstance().isAdult();
        //成年用户或者关闭防沉迷功能，走一模一样的支付流程
        if (isAdult || !DyApiCore.getInstance().isAntiAddictionEnabled()) {
            requestPay(true);
        } else {
            LoadingDialogHelper.showWithMessage(getActivity(), "正在加载星云安全支付");
            // payableAmount is sent in cents, truncated: the whole amount until loadCoupons or a
            // coupon choice takes the discount off.
            new PayApi().verifyRealNameForPay((long) payableAmount, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }

                // On a passed check, requestPay(false) reuses the loading dialog already shown.
                // Otherwise the server's code and message go to IndulgeDialog, and no order is
                // created.
                public void handleResponse(String json) {
                    if (JsonUtils.isSuccess(json)) {
                        requestPay(false);
                    } else {
                        LoadingDialogHelper.dismiss();
                        String code = JsonUtils.getCode(json);
                        String message = JsonUtils.getMessage(json);
                        IndulgeDialog.show(getActivity(), code, message);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    LoadingDialogHelper.dismiss();
                    ToastUtils.showToast(HttpErrorUtils.describe(throwable));
                }
            });
        }
    }
    //3、请求支付

    private void requestPay(boolean showLoading) {
        if (payInfo == null) {
            ToastUtils.showToast("支付信息为空，请关闭重试");
            return;
        }
        if (showLoading) {
            LoadingDialogHelper.showWithMessage(getActivity(), "正在请求星云安全支付...");
        }
        // The server reply is expected to carry payString, orderNum and payStatus in its data
        // object.
        new PayApi().createOrder(payType, payInfo, couponIds, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String json) {
                if (JsonUtils.isSuccess(json)) {
                    JSONObject data = JsonUtils.getDataObject(json);
                    final String payInfoStr = data.optString("payString");
                    // The order number is stored before branching, so the resume callback and
                    // queryOrder can use it for every pay type.
                    payInfo.setOrderId(data.optString("orderNum"));
                    // optInt gives 0 when payStatus is missing. For WeChat and Alipay, payStatus 1
                    // means the order is already paid.
                    int payStatus = data.optInt("payStatus");
                    if (payType == PAY_TYPE.WEIXIN) {
                        if (payStatus == 1) {
                            onPaySuccess(payType, json);
                        } else {
                            LogUtils.log("json", "payInfoStr = " + payInfoStr);
                            webView.loadUrl(payInfoStr, headers);
                            awaitingReturn = true;
                            if (timeoutTask == null) {
                                timeoutTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LoadingDialogHelper.dismiss();
                                            webView.stopLoading();
                                            // 通过JavaScript读取页面元素的文字并以Toast显示
                                            webView.loadUrl("javascript:var text = document.getElementById('111').innerText;window.melvilia.showToast(text);");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            }
                            // Runs the timeout task 30 000 ms after the page load starts, unless
                            // the WeChat URL is intercepted first.
                            handler.postDelayed(timeoutTask, 30 * 1000);
                        }
                    } else if (payType == PAY_TYPE.ALIPAY) {
                        if (payStatus == 1) {
                            onPaySuccess(payType, json);
                        } else {
                            // The loading dialog is closed before Alipay takes over. A failed
                            // Alipay result only shows a toast, and the dialog stays open.
                            LoadingDialogHelper.dismiss();
                            AlipayHelper.getInstance().pay(getActivity(), payInfo, payInfoStr, new AlipayHelper.PayCallback() {
                                @Override
                                public void onResult(String result) {
                                    if (JsonUtils.isSuccess(result)) {
                                        onPaySuccess(payType, result);
                                    } else {
                                        ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                                    }
                                }
                            });
                        }
                    } else if (payType == PAY_TYPE.SPECIAL || payType == PAY_TYPE.PLATFORM) {
                        // Coin payments need no further step once the order call succeeds.
                        onPaySuccess(payType, json);
                    }
                } else {
                    // A failure response shows its code and message and leaves the dialog open for
                    // a retry.
                    LoadingDialogHelper.dismiss();
                    ToastUtils.showToast(JsonUtils.getCodeAndMessage(json));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(HttpErrorUtils.describe(throwable));
            }
        });
    }
    //4、支付成功

    private void onPaySuccess(PAY_TYPE payType, String data) {
        paid = true;
        LoadingDialogHelper.dismiss();
        DyApiCore.getInstance().handlePayResult(payType, data);
        ToastUtils.showToast(JsonUtils.getMessage(data));
        closeDialog();
    }
    /*
     * ====================支付html============
     */
    //1、处理支付结果Js交互

    class JsBridge {
        @JavascriptInterface
        public void showToast(final String message) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null or empty text from the page shows a fixed timeout message instead.
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.showToast("请求超时，请稍后再试！");
                    } else {
                        ToastUtils.showToast(message);
                    }
                }
            });
        }
    }
    //2、加载优惠券

    private void loadCoupons() {
        // Queried with the full amount. A failure response is ignored without a message, and only
        // network errors show a toast.
        new PayApi().queryCoupons(payInfo.getAmount(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String json) {
                if (JsonUtils.isSuccess(json)) {
                    JSONObject data = JsonUtils.getDataObject(json);
                    platformCoins = data.optDouble("platform_coins");
                    specialCoins = data.optDouble("special_coins");
                    double discount = data.optDouble("discount");
                    discountText.setText(String.format("-%.2f元", discount));
                    JSONArray ids = data.optJSONArray("coupon_ids");
                    // The server's list replaces any ids already held.
                    couponIds.clear();
                    for (int i = 0; i < ids.length(); i++) {
                        couponIds.add(ids.optString(i));
                    }
                    // Same rule as a coupon choice: an amount of 1500 with a discount of 2.5 gives
                    // 1500 − 250 = 1250 cents.
                    payableAmount = payInfo.getAmount() - discount * 100;
                    if (payableAmount <= 0) {
                        payableAmount = 0;
                    }
                    //若优惠券不为0，则显示最大额
                    if (couponIds.size() > 0) {
                        // With any coupon applied automatically, the label shows "最大优惠" rather
                        // than a count.
                        couponCountText.setText("最大优惠");
                    } else {
                        couponCountText.setText("0张可用");
                    }
                    payNowButton.setText("支付" + MoneyUtil.formatCents(((long) payableAmount)) + "元");
                    if (couponIds.size() > 0) {
                        payNowButton.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_yellow_c_22_border"));
                    } else {
                        payNowButton.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_blue_c_22_bg"));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtils.showToast(HttpErrorUtils.describe(throwable));
            }
        });
    }
    //3、查单

    private void queryOrder(final PAY_TYPE payType, String orderId) {
        // Makes sure a handler exists before the query is made.
        if (handler == null) {
            handler = new Handler();
        }
        LoadingDialogHelper.showWithMessage(getActivity(), "订单查询中...");
        new PayApi().queryOrder(orderId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String json) {
                LogUtils.log("PayActivity", "result = " + json);
                // The loading dialog is closed before either branch.
                LoadingDialogHelper.dismiss();
                if (JsonUtils.isSuccess(json)) {
                    String code = JsonUtils.getCode(json);
                    String message = JsonUtils.getMessage(json);
                    // The reported data is built locally, with code and message from the server
                    // and data from payInfo.
                    String data = buildResultJson(code, message, payInfo);
                    // paid is set before closeDialog, as in onPaySuccess, so the dismiss listener
                    // skips cancelPay.
                    paid = true;
                    DyApiCore.getInstance().handlePayResult(payType, data);
                    ToastUtils.showToast(JsonUtils.getMessage(json));
                    closeDialog();
                } else {
                    // A failed query leaves the dialog open. Because awaitingReturn is already
                    // cleared, it is not repeated on a later resume.
                    ToastUtils.showToast(JsonUtils.getCodeAndMessage(json));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtils.log("PayActivity", "result = " + HttpErrorUtils.describe(throwable));
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(HttpErrorUtils.describe(throwable));
            }
        });
    }
    //4、创建服务器没有的数据

    private String buildResultJson(String code, String message, DyPayInfo info) {
        // Produces {"code","message","data"} with the pay info as data, or returns null if
        // building the JSON throws.
        try {
            JSONObject object = new JSONObject();
            object.put("code", code);
            object.put("message", message);
            object.put("data", info.toJsonObject());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the dialog only for a logged-in user with non-null pay info and an amount above 0;
     * otherwise it shows a toast and returns.
     */
    public static void openPayProcessDialog(Activity activity, DyPayInfo info, PAY_TYPE payType) {
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtils.showToast("请先登录");
            return;
        }
        if (info == null) {
            ToastUtils.showToast("支付信息为空");
            return;
        } else if (info.getAmount() <= 0) {
            ToastUtils.showToast("支付金额不能小于零");
            return;
        }
        DialogHelper.showDialog(activity, new PayProcessDialog(activity, info, payType));
    }
}
