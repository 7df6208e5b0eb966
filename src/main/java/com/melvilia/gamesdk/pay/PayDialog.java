package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.LogUtils;
import com.melvilia.gamesdk.util.MoneyUtil;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.util.WebViewSettings;
import com.melvilia.gamesdk.util.pay.AlipayHelper;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.pay.api.PayApi;
import com.melvilia.gamesdk.web.FloatingPanelDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付弹窗
 */
public class PayDialog extends BaseDialog {

    /**
     * Tick marks for the four payment choices; in each pair only one is VISIBLE at a time, and
     * that one matches selectedPayType.
     */
    private ImageView alipayCheck, weixinCheck, professionalCheck, platformCheck;
    private TextView professionalBalanceText, platformBalanceText, rechargeText;

    /**
     * Balances read from queryBalance; they stay 0 until the other-payment panel has been opened
     * once.
     */
    private double specialCoins, platformCoins;
    /*当前选择的支付模式*/
    private PAY_TYPE selectedPayType = PAY_TYPE.ALIPAY;
    /**
     * Last choice between ALIPAY and WEIXIN, so that leaving the coin panel can restore it; the
     * SPECIAL and PLATFORM clicks never write it.
     */
    private PAY_TYPE lastPayType = PAY_TYPE.ALIPAY;
    /*用户此次是否支付成功过*/
    private boolean paymentDone;
    //是否等待支付结果
    private boolean awaitingReturn;
    private View alipayLayout;
    private View wechatLayout;
    private View otherPayLayout;
    private TextView payNowButton;
    private WebView webView;
    private TextView productText;
    private TextView payAmountText;
    private ImageView closeButton, backButton;
    /*微信请求header*/
    private Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Two panels that swap: normalPayParent holds ALIPAY/WEIXIN, otherPayParent holds
     * SPECIAL/PLATFORM; exactly one is shown after each switch.
     */
    private View normalPayParent;
    private View otherPayParent;
    private View professionalLayout;
    private View platformLayout;
    private DyPayInfo payInfo;

    /**
     * handler and timeoutTask drive the 30-second WEIXIN timeout; the task is created once and is
     * removed when the external pay app is launched.
     */
    private Handler handler;
    private Runnable timeoutTask;

    public PayDialog(Activity activity, DyPayInfo payInfo) {
        super(activity);
        this.payInfo = payInfo;
        // new Handler() binds to the Looper of the thread that builds the dialog, so the timeout
        // task runs on that thread.
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getActivity(), "dy_pay_activity"));
        // Views must be bound before initWebView and bindPayInfo, which use webView, productText,
        // payAmountText and payNowButton.
        bindViews();
        initWebView();
        prepareData();
        bindPayInfo();
    }

    private void bindViews() {
        alipayLayout = findViewByName("alipay_pay_layout");
        wechatLayout = findViewByName("wechat_pay_layout");
        otherPayLayout = findViewByName("other_pay_layout");

        payNowButton = (TextView) findViewByName("pay_now_tv");
        webView = (WebView) findViewByName("web_view");
        productText = (TextView) findViewByName("product_tv");
        payAmountText = (TextView) findViewByName("pay_amount_tv");
        closeButton = (ImageView) findViewByName("close_iv");
        backButton = (ImageView) findViewByName("back_iv");
        normalPayParent = findViewByName("normal_pay_parent_layout");
        otherPayParent = findViewByName("other_pay_parent_layout");
        professionalLayout = findViewByName("professional_pay_layout");
        platformLayout = findViewByName("platform_pay_layout");
        alipayCheck = (ImageView) findViewByName("alipay_right_iv");
        weixinCheck = (ImageView) findViewByName("weixin_right_iv");
        professionalCheck = (ImageView) findViewByName("professional_right_iv");
        platformCheck = (ImageView) findViewByName("platform_right_iv");

        platformBalanceText = (TextView) findViewByName("platform_balance_tv");
        professionalBalanceText = (TextView) findViewByName("professional_balance_tv");
        rechargeText = (TextView) findViewByName("professional_recharge_tv");
        rechargeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        rechargeText.getPaint().setAntiAlias(true);


        // Hidden until resetToSpecial shows it, because it only serves to leave the coin panel or
        // close.
        backButton.setVisibility(View.GONE);

        // Choosing ALIPAY also records it in lastPayType and swaps the blue and grey borders and
        // tick marks with WEIXIN.
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPayType = PAY_TYPE.ALIPAY;
                lastPayType = selectedPayType;
                alipayLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_blue_2_border"));
                wechatLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_grey_2_border"));
                alipayCheck.setVisibility(View.VISIBLE);
                weixinCheck.setVisibility(View.GONE);
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPayType = PAY_TYPE.WEIXIN;
                lastPayType = selectedPayType;
                alipayLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_grey_2_border"));
                wechatLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_blue_2_border"));
                alipayCheck.setVisibility(View.GONE);
                weixinCheck.setVisibility(View.VISIBLE);
            }
        });

        // Loads balances for the amount, then switches to the coin panel whether the query
        // succeeds, fails or errors.
        otherPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.showWithMessage(getActivity(), "正在加载");
                new PayApi().queryBalance(payInfo.getAmount(), new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        handleResult((String) result);
                    }

                    public void handleResult(String result) {
                        LoadingDialogHelper.dismiss();
                        if (JsonUtils.isSuccess(result)) {
                            JSONObject jsonObject = JsonUtils.getDataObject(result);
                            // optDouble yields NaN when a key is missing, and that value is shown
                            // unchanged by updateBalanceText.
                            platformCoins = jsonObject.optDouble("platform_coins");
                            specialCoins = jsonObject.optDouble("special_coins");
                            updateBalanceText();
                            // Always preselects SPECIAL after a reload, whatever coin type was
                            // chosen earlier.
                            resetToSpecial();
                            payNowButton.setText("支付" + MoneyUtil.formatCents(payInfo.getAmount()) + "元");
                        } else {
                            // The panel is still switched on failure, so the user sees the coin
                            // choices with the last loaded balances.
                            resetToSpecial();
                            ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                        }
                    }

                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showToast(HttpErrorUtils.describe(error));
                        resetToSpecial();
                    }
                });
            }
        });


        // Coin choices change only selectedPayType; lastPayType keeps the earlier ALIPAY/WEIXIN
        // choice.
        professionalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPayType = PAY_TYPE.SPECIAL;
                professionalLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_blue_2_border"));
                platformLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_grey_2_border"));
                professionalCheck.setVisibility(View.VISIBLE);
                platformCheck.setVisibility(View.GONE);
            }
        });

        platformLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPayType = PAY_TYPE.PLATFORM;
                professionalLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_grey_2_border"));
                platformLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_blue_2_border"));
                professionalCheck.setVisibility(View.GONE);
                platformCheck.setVisibility(View.VISIBLE);
            }
        });

        // Opens the floating panel and returns to the normal panel, restoring lastPayType so a
        // later payment does not use a coin type.
        rechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到充值平台币页面
                FloatingPanelDialog.showPanel(3);

                otherPayParent.setVisibility(View.GONE);
                normalPayParent.setVisibility(View.VISIBLE);
                payNowButton.setBackgroundResource(getDrawableId("dy_sdk_blue_c_22_bg"));
                payNowButton.setText("支付" + MoneyUtil.formatCents(payInfo.getAmount()) + "元");
                selectedPayType = lastPayType;
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the coin panel, back returns to the normal panel and restores lastPayType;
                // anywhere else it closes the dialog.
                if (otherPayParent.getVisibility() == View.VISIBLE) {
                    otherPayParent.setVisibility(View.GONE);
                    normalPayParent.setVisibility(View.VISIBLE);
                    payNowButton.setBackgroundResource(getDrawableId("dy_sdk_blue_c_22_bg"));
                    payNowButton.setText("支付" + MoneyUtil.formatCents(payInfo.getAmount()) + "元");
                    selectedPayType = lastPayType;
                } else {
                    closeDialog();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });

        // On dismiss the lifecycle callback is removed, so the order query can no longer fire, and
        // cancelPay is reported with the current type unless paymentDone was set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Wrapped in try so that a failure here cannot stop the cancel report below.
                    getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (paymentDone == false) {
                    DyApiCore.getInstance().cancelPay(selectedPayType);
                }
            }
        });

        // Registered on the whole Application, so a resume of any of its activities, including the
        // return from the external pay app, reaches onActivityResumed.
        getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    /**
     * Shows the coin panel and the back button, and makes SPECIAL the selected type with its
     * border and tick mark.
     */
    private void resetToSpecial() {
        backButton.setVisibility(View.VISIBLE);
        normalPayParent.setVisibility(View.GONE);
        otherPayParent.setVisibility(View.VISIBLE);
        professionalLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_blue_2_border"));
        platformLayout.setBackgroundResource(ResourceUtils.getDrawable(getActivity(), "dy_grey_2_border"));
        professionalCheck.setVisibility(View.VISIBLE);
        platformCheck.setVisibility(View.GONE);
        selectedPayType = PAY_TYPE.SPECIAL;
    }

    private void updateBalanceText() {
        // The balance double is concatenated as is, so 12.5 shows as 12.5 and 10 shows as 10.0,
        // wrapped in an orange font tag that Html.fromHtml renders.
        professionalBalanceText.setText(Html.fromHtml("专用币(余额<font color='#FF6600'>" + specialCoins + "</font>元)"));
        platformBalanceText.setText(Html.fromHtml("平台币(余额<font color='#FF6600'>" + platformCoins + "</font>元)"));
    }

    private void prepareData() {

    }

    private void bindPayInfo() {
        // Falls back to a recharge label built from the formatted amount when getProductInro is
        // empty or null.
        if (!TextUtils.isEmpty(payInfo.getProductInro())) {
            productText.setText(payInfo.getProductInro());
        } else {
            productText.setText("充值" + MoneyUtil.formatCents(payInfo.getAmount()) + "元");
        }
        payAmountText.setText(MoneyUtil.formatCents(payInfo.getAmount()) + "元");
        payNowButton.setText("支付" + MoneyUtil.formatCents(payInfo.getAmount()) + "元");

        // The Referer header is sent with the WEIXIN pay page load in requestPay.
        requestHeaders.put("Referer", ApiUrls.baseUrl);
    }

    private void initWebView() {
        WebViewSettings.setup(webView);
        // Page script can call window.melvilia.showToast, which the timeout script in requestPay
        // uses.
        webView.addJavascriptInterface(new ToastJsInterface(), "melvilia");
        webView.setWebChromeClient(new WebChromeClient());
        // Intercepts navigation so that the WEIXIN pay scheme is opened by an external app and not
        // by the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("json", "weixin Url = " + url);
                // An empty URL is consumed so that nothing is loaded.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                boolean isOpen = false;
                // Only URLs with this exact prefix are handed off; every other URL returns false
                // and loads inside the WebView.
                if (url.startsWith("weixin://wap/pay?")) {
                    isOpen = true;
                }
                if (isOpen) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                webView.loadUrl("");
                                // Removing the pending timeout keeps its script from running after
                                // the external app has been launched.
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
                    // Returning true keeps the WebView from trying to load the custom scheme
                    // itself.
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so the page never continues past it.
                handler.cancel();
            }
        });
    }

    /**
     * Exposed to page script as "melvilia". JavascriptInterface methods run off the UI thread, so
     * the toast is posted back to it.
     */
    class ToastJsInterface {
        /**
         * Runs off the UI thread; an empty or null toast string falls back to the generic timeout
         * message.
         */
        @JavascriptInterface
        public void showToast(final String toast) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(toast)) {
                        ToastUtils.showToast("请求超时，请稍后再试！");
                    } else {
                        ToastUtils.showToast(toast);
                    }
                }
            });

        }
    }

    private void startPay() {
        // Adults, or any user when anti-addiction is off, pay at once; everyone else first passes
        // the real-name check on the amount.
        if (UserSession.getInstance().isAdult() || DyApiCore.getInstance().isAntiAddictionEnabled() == false) {
            requestPay(true);
        } else {
            // The loading dialog is shown here and not by requestPay(false), so it stays up from
            // the check through order creation.
            LoadingDialogHelper.showWithMessage(getActivity(), "正在加载示例安全支付");
            new PayApi().verifyRealNameForPay(payInfo.getAmount(), new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    handleResult((String) result);
                }

                public void handleResult(String result) {
                    if (JsonUtils.isSuccess(result)) {
                        requestPay(false);
                    } else {
                        LoadingDialogHelper.dismiss();
                        String code = JsonUtils.getCode(result);
                        String message = JsonUtils.getMessage(result);
                        // A failed check hands the server code and message to IndulgeDialog, and
                        // no order is created.
                        IndulgeDialog.show(getActivity(), code, message);
                    }
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    LoadingDialogHelper.dismiss();
                    ToastUtils.showToast(HttpErrorUtils.describe(error));
                }
            });
        }
    }

    /**
     * Creates an order for selectedPayType and routes the result by type; showDialog is false only
     * when startPay already shows the loading dialog.
     */
    private void requestPay(boolean showDialog) {
        if (payInfo == null) {
            ToastUtils.showToast("支付信息为空，请关闭重试");
            return;
        }

        if (showDialog) {
            LoadingDialogHelper.showWithMessage(getActivity(), "正在请求示例安全支付...");
        }
        // selectedPayType is read again inside the callbacks, so a choice changed while the
        // request is running changes how the result is handled.
        new PayApi().createOrder(selectedPayType, payInfo, null, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            public void handleResult(final String result) {
                if (JsonUtils.isSuccess(result)) {
                    JSONObject jsonData = JsonUtils.getDataObject(result);
                    String payInfoStr = jsonData.optString("payString");
                    // The order number is stored on payInfo, which gives onActivityResumed the id
                    // it needs to query the order.
                    payInfo.setOrderId(jsonData.optString("orderNum"));
                    // payStatus 1 means the amount was credited at once, so no WEIXIN page or
                    // ALIPAY call is made.
                    int payStatus = jsonData.optInt("payStatus");
                    if (selectedPayType == PAY_TYPE.WEIXIN) {
                        if (payStatus == 1) {
                            /*直接到账*/
                            finishPay(selectedPayType, result);
                        } else {
                            /*正常支付*/
                            LogUtils.log("json", "payInfoStr = " + payInfoStr);
                            // The loading dialog stays up while the page loads; the timeout or the
                            // intent error closes it.
                            webView.loadUrl(payInfoStr, requestHeaders);
                            // Arms the order query that runs on the next resume of an activity.
                            awaitingReturn = true;
                            // The task is built once and reused by later WEIXIN attempts.
                            if (timeoutTask == null) {
                                timeoutTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LoadingDialogHelper.dismiss();
                                            webView.stopLoading();
                                            // On timeout the page's element with id '111' is read
                                            // and its text is sent through the "melvilia" bridge. An
                                            // empty text shows the generic timeout message.
                                            webView.loadUrl("javascript:var text = document.getElementById('111').innerText;window.melvilia.showToast(text);");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            }
                            // 1000 * 30 = 30,000 ms, so the page has 30 seconds to reach the pay
                            // scheme before the timeout script runs.
                            handler.postDelayed(timeoutTask, 1000 * 30);
                        }
                    } else if (selectedPayType == PAY_TYPE.ALIPAY) {
                        if (payStatus == 1) {
                            /*直接到账*/
                            finishPay(selectedPayType, result);
                        } else {
                            /*正常支付*/
                            LoadingDialogHelper.dismiss();
                            // The loading dialog is closed first because AlipayHelper takes over
                            // the screen; only a success result finishes the payment.
                            AlipayHelper.getInstance().pay(getActivity(), payInfo, payInfoStr, new AlipayHelper.PayCallback() {
                                @Override
                                public void onResult(String result) {
                                    if (JsonUtils.isSuccess(result)) {
                                        finishPay(selectedPayType, result);
                                    } else {
                                        ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                                    }
                                }

                            });
                        }
                    } else if (selectedPayType == PAY_TYPE.SPECIAL || selectedPayType == PAY_TYPE.PLATFORM) {
                        // Coin payments are settled by the order call itself, so its success
                        // result is final.
                        finishPay(selectedPayType, result);
                    }
                } else {
                    // A failed order shows the code and message, and the dialog stays open to
                    // retry.
                    LoadingDialogHelper.dismiss();
                    ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                }
            }

            @Override
            public void onError(final Throwable error, boolean isOnCallback) {
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(HttpErrorUtils.describe(error));
            }
        });
    }

    /**
     * Reports the result to DyApiCore with the given type, shows the server message and closes the
     * dialog.
     */
    private void finishPay(PAY_TYPE payType, String result) {
        // Set before anything else so that any dismiss that follows skips cancelPay.
        paymentDone = true;
        LoadingDialogHelper.dismiss();
        DyApiCore.getInstance().handlePayResult(payType, result);
        ToastUtils.showToast(JsonUtils.getMessage(result));
        closeDialog();
    }

    /**
     * Confirms a WEIXIN payment after the user returns; success reports a result built locally,
     * failure only shows a toast and keeps the dialog open.
     */
    private void queryOrder(final PAY_TYPE payType, String orderId) {
        LoadingDialogHelper.showWithMessage(getActivity(), "订单查询中...");
        new PayApi().queryOrder(orderId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String result) {
                LogUtils.log("PayActivity", "result = " + result);
                LoadingDialogHelper.dismiss();
                if (JsonUtils.isSuccess(result)) {
                    // The reported JSON carries the server code and message but uses payInfo, not
                    // the server data, as its data field.
                    String resultJson = buildResultJson(JsonUtils.getCode(result), JsonUtils.getMessage(result), payInfo);
                    // Set before closeDialog for the same reason as in finishPay.
                    paymentDone = true;
                    DyApiCore.getInstance().handlePayResult(payType, resultJson);
                    ToastUtils.showToast(JsonUtils.getMessage(result));
                    closeDialog();
                } else {
                    ToastUtils.showToast(JsonUtils.getCodeAndMessage(result));
                }
            }

            @Override
            public void onError(final Throwable error, boolean isOnCallback) {
                LogUtils.log("PayActivity", "result = " + HttpErrorUtils.describe(error));
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(HttpErrorUtils.describe(error));
            }
        });
    }

    /**
     * Builds {"code":code,"message":message,"data":payInfo.toJsonObject()}; if building throws,
     * null is returned and passed on as the result.
     */
    private String buildResultJson(String code, String message, DyPayInfo payInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("data", payInfo.toJsonObject());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only onActivityResumed acts; the other callbacks are required by the interface and do
     * nothing.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Runs only after a WEIXIN page load set awaitingReturn and the order id is non-empty;
            // clearing the flag first limits the query to one per payment attempt.
            if (awaitingReturn && !TextUtils.isEmpty(payInfo.getOrderId())) {
                awaitingReturn = false;
                queryOrder(selectedPayType, payInfo.getOrderId());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    /**
     * Checks login, a non-null payInfo and a positive amount before building the dialog, so an
     * amount of 0 is refused and 1 is accepted.
     */
    public static void launch(Activity activity, DyPayInfo payInfo) {
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtils.showToast("请先登录");
            return;
        }

        if (payInfo == null) {
            ToastUtils.showToast("支付信息为空");
            return;
        }

        if (payInfo.getAmount() <= 0) {
            ToastUtils.showToast("支付金额不能小于零");
            return;
        }

        // DialogHelper.replaceAndShowDialog receives the new dialog together with the activity
        // that hosts it.
        DialogHelper.replaceAndShowDialog(activity, new PayDialog(activity, payInfo));
    }
}
