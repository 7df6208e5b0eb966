/*
 * Shows an in-game web panel in a full-screen PopupWindow over the current Activity, with a second
 * WebView layered on top for payment and order pages. The constructor inflates the layout and
 * calls init, which sets up the panel WebView, the pay WebView and the panel's size for the
 * current orientation. The panel's URL routing sends payment and order pages into the pay WebView
 * and hands app schemes to the system through ACTION_VIEW intents. The pay WebView's routing
 * launches wallet schemes and lets the Alipay SDK take over H5 pay URLs. Both WebViews share one
 * Handler, the header map, the pay timeout task and a JsBridge named melvilia, and a lifecycle
 * callback re-stretches the popup on every Activity resume until the popup is dismissed.
 */
package com.melvilia.gamesdk.web;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.melvilia.gamesdk.SdkConfig;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.LogUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.app.ScreenUtils;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.pay.api.PayApi;

import java.util.HashMap;
import java.util.Map;

public class PayWebDialog {

    /**
     * Hosts contentView. Its dismiss listener releases the lifecycle callback and any pending pay
     * timeout.
     */
    private PopupWindow popup;
    private android.webkit.WebView webView;
    /**
     * Overlay for pages routed from the panel. It is shown together with closeText and hidden
     * again when closeText is tapped.
     */
    private android.webkit.WebView payWebView;
    private android.widget.TextView closeText;
    private android.view.View parentLayout;
    private android.view.View rootLayout;
    private View progressLayout;
    /**
     * Passed through unchanged as the tab query parameter of the panel URL.
     */
    private int tab;
    /**
     * Built from the session's box URL plus version and tab parameters. It stays empty when the
     * session has no box URL.
     */
    private String url = "";
    /**
     * Holds only a Referer header derived from the final panel URL. It is sent with every load
     * routed into payWebView.
     */
    private Map<String, String> headers = new HashMap<>();

    private View contentView;
    /**
     * Created on the thread that builds the dialog, so posted work runs on that thread's looper.
     * Used to bring bridge and SDK callbacks back to that thread and to schedule the pay timeout.
     */
    private Handler handler = new Handler();
    /**
     * Only onActivityResumed does any work. After any Activity in the app resumes, for instance
     * when an ACTION_VIEW hand-off below returns, the popup is resized to the full screen and the
     * panel is laid out again.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Posted rather than run inline, so the resize happens after the resume callback has
            // returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (popup != null) {
                        // update(x, y, width, height, force) pins the popup to the top-left corner
                        // at the current screen size, even if it is already showing.
                        popup.update(0, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), true);
                        parentLayout.invalidate();
                        parentLayout.requestLayout();
                    }
                }
            });
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    private Activity activity;
    /**
     * Created on the first payment-page redirect and reused after that. It is removed when the pay
     * client reaches the weixin pay scheme or when the popup is dismissed.
     */
    private Runnable timeoutTask;

    /**
     * Requires an Activity with a window. Everything is inflated, configured and loaded here, but
     * nothing appears until show() is called.
     */
    public PayWebDialog(Activity activity, int tab) {
        this.activity = activity;
        this.tab = tab;

        contentView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayout(getActivity(), "dy_floating_pannel_dialog"), null);
        popup = new PopupWindow(activity);
        popup.setContentView(contentView);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setAnimationStyle(android.R.anim.linear_interpolator);
        // An empty ColorDrawable gives the popup a transparent backdrop instead of a default
        // frame.
        popup.setBackgroundDrawable(new ColorDrawable());
        init();
    }

    /**
     * Order matters: initViews must run first, because initPayView and adjustLayout use the views
     * it looks up.
     */
    public void init() {
        initViews();
        initPayView();
        adjustLayout();

        Log.i("json", "onCreate =");
    }

    /**
     * Resolves the id by resource name at runtime through ResourceUtils, then returns whatever
     * findViewById finds.
     */
    public View findView(String id) {
        return contentView.findViewById(ResourceUtils.getId(getActivity(), id));
    }

    private void initViews() {
        webView = (WebView) findView("web_view");
        payWebView = (WebView) findView("pay_web_view");
        closeText = (TextView) findView("close_tv");
        progressLayout = findView("progress_layout");
        parentLayout = findView("parent_layout");
        rootLayout = findView("root_layout");

        // Settings and the JS bridge are applied before the first load, so the initial page
        // already sees them.
        configureSettings(webView);
        url = UserSession.getInstance().getBoxUrl();
        // With no box URL a toast is shown and the method returns early. None of the clients,
        // click listeners, lifecycle callback or dismiss listener below are installed in that
        // case.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("面板地址为空，请稍后再试");
            return;
        }
        // Chooses & or ? depending on whether the base already has a query. For example, a base
        // ending in ?uid=1 with tab 2 becomes ...?uid=1&version_name=<sdk version>&tab=2.
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += String.format("version_name=%s&tab=%d", DyApiCore.getInstance().getSdkVersion(), tab);
        // The Referer is computed from the finished URL, including the parameters added above.
        headers.put("Referer", AppIdentity.getReferer(url));
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                LogUtils.log("json", "url = " + url);
                // Payment-page redirects open in payWebView with the Referer header. The loading
                // dialog and closeText are shown, and a 30-second timeout starts.
                if (url.startsWith("https://wx.tenpay.com")) {
                    LoadingDialogHelper.show(getActivity());
                    payWebView.loadUrl(url, headers);
                    payWebView.setVisibility(View.VISIBLE);
                    closeText.setVisibility(View.VISIBLE);
                    if (timeoutTask == null) {
                        timeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialogHelper.dismiss();
                                payWebView.stopLoading();
                                payWebView.loadUrl("javascript:var text = document.getElementById('111').innerText;" +
                                        "window.melvilia.showToast(text);");
                            }
                        };
                    }
                    handler.postDelayed(timeoutTask, 30000);
                    return true;
                } else if (url.contains("wap.gamepanel.example/index.php/game_order/iframe") || url.contains("wap.gamepanel.example/index.php/coin_order/iframe")) {
                    LoadingDialogHelper.show(getActivity());
                    payWebView.loadUrl(url, headers);
                    payWebView.setVisibility(View.VISIBLE);
                    closeText.setVisibility(View.VISIBLE);
                    return true;
                } else if (url.startsWith("mqqwpa://im/chat") || url.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = new Intent();
                        // NEW_TASK starts the target app in its own task, separate from the host's
                        // back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (url.startsWith("mqqwpa://im/chat")) {
                            ToastUtils.showToast("请先安装QQ！");
                        } else {
                            ToastUtils.showToast("请先安装微信！");
                        }
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress layout tracks only the panel WebView. payWebView relies on the
                // loading dialog instead.
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressLayout.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // Closing only hides the overlay. Its page and any pending timeout stay as they are.
        closeText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeText.setVisibility(View.GONE);
                payWebView.setVisibility(View.GONE);
            }
        });
        // Tapping rootLayout dismisses the popup, which in turn fires the dismiss listener.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });

        // Registered on the Application, so resumes of every Activity are observed, not only this
        // one.
        getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // Released with the popup: a dismissed panel takes no more updates and no pay timeout.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                }
            }
        });
    }

    /**
     * Called only from init, so it sizes parentLayout for the orientation at construction time.
     * Landscape gets 4/7 of the screen width at full height, aligned left; portrait gets full
     * width and 4/7 of the height, aligned to the bottom. For example, a 2340-pixel-high portrait
     * screen gives 2340*4/7 = 1337 after integer division. Any other orientation leaves the params
     * as inflated.
     */
    protected void adjustLayout() {
        // 获取横竖屏方向
        int orientation = getActivity().getResources().getConfiguration().orientation;
        // The cast requires parentLayout's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout
                .getLayoutParams();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = ScreenUtils.getScreenWidth() * 4 / 7;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int height = ScreenUtils.getScreenHeight();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = height * 4 / 7;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // 重新设置布局高宽
        parentLayout.setLayoutParams(params);
    }

    /**
     * payWebView only ever receives URLs that the panel client routes to it.
     */
    private void initPayView() {
        configureSettings(payWebView);
        payWebView.setWebChromeClient(new WebChromeClient());
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                //判断是微信支付
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        // Reaching the weixin scheme ends the wait. The loading dialog closes and
                        // the timeout is cancelled before the app is launched.
                        LoadingDialogHelper.dismiss();
                        payWebView.loadUrl("");
                        if (timeoutTask != null) {
                            handler.removeCallbacks(timeoutTask);
                        }
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("请先安装微信！");
                    }
                    return true;
                }
                // Every other URL also closes the loading dialog, whether or not the SDK
                // intercepts it.
                LoadingDialogHelper.dismiss();
                //判断是支付宝支付
                boolean intercepted = new PayTask(getActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel model) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null model shows nothing. Each known result code has its own
                                // toast, with the code in parentheses for every case except
                                // success, and any other code gets a generic failure toast.
                                if (model != null) {
                                    if ("9000".equals(model.getResultCode())) {
                                        ToastUtils.showToast("支付成功");
                                    } else if ("8000".equals(model.getResultCode())) {
                                        ToastUtils.showToast("(" + model.getResultCode() + ")" + "正在处理中");
                                    } else if ("4000".equals(model.getResultCode())) {
                                        ToastUtils.showToast("(" + model.getResultCode() + ")" + "订单支付失败");
                                    } else if ("5000".equals(model.getResultCode())) {
                                        ToastUtils.showToast("(" + model.getResultCode() + ")" + "重复请求");
                                    } else if ("6001".equals(model.getResultCode())) {
                                        ToastUtils.showToast("(" + model.getResultCode() + ")" + "支付取消");
                                    } else if ("6002".equals(model.getResultCode())) {
                                        ToastUtils.showToast("(" + model.getResultCode() + ")" + "网络连接出错");
                                    } else {
                                        ToastUtils.showToast("(" + model.getResultCode() + ")" + "支付失败");
                                    }
                                }
                            }
                        });
                    }
                });
                // When the SDK has taken the URL, payWebView does not navigate to it.
                if (intercepted) {
                    payWebView.loadUrl("");
                    return true;
                }
                boolean result = true;
                // Same system hand-off as in the panel client. Failures are only logged, and no
                // install toast is shown.
                if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                getActivity().startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(webView, url);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时中止加载
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * Applied to both WebViews: JavaScript and DOM storage are on, HTTP caching is off and zoom is
     * disabled. Each call also installs a new JsBridge under the name melvilia.
     */
    private void configureSettings(WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSupportZoom(false);//禁止缩放
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);//如果网页中的js脚本调用了localStorage，这个语句需设置为true
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop onward, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends ;melvilia-android-sdk to the view's existing user agent rather than replacing
        // it.
        settings.setUserAgentString(mWebView.getSettings().getUserAgentString().concat(";melvilia-android-sdk"));
        mWebView.addJavascriptInterface(new JsBridge(), "melvilia");
    }


    public Activity getActivity() {
        return activity;
    }

    /**
     * A second call while the popup is already showing does nothing.
     */
    public void show() {
        if (popup != null) {
            if (!popup.isShowing()) {
                popup.showAsDropDown(contentView, 0, 0);
            }
        }
    }

    /**
     * Opens the panel on the SDK's current Activity, with a new popup, new WebViews and a new
     * lifecycle registration on every call. It must run on a thread with a Looper, because the
     * constructor creates a Handler.
     */
    public static void showDialog(int tab) {
        android.app.Activity activity = com.melvilia.gamesdk.core.DyApiCore.getInstance().getCurrentActivity();
        new PayWebDialog(activity, tab).show();
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Changes the host Activity's window, not the popup: it sets the window alpha and adds
        // FLAG_DIM_BEHIND.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Its JavascriptInterface methods can be called from page scripts as window.melvilia.*. The
     * platform runs them off the UI thread, which is why UI work here is posted to handler or
     * runOnUiThread.
     */
    class JsBridge {

        @JavascriptInterface
        public void showToast(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(message);
                }
            });
        }

        @JavascriptInterface
        public void switchAccount() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Logs out and then closes the panel. Dismissing also unregisters the
                    // lifecycle callback.
                    DyApiCore.getInstance().loginOut();
                    if (popup != null) {
                        popup.dismiss();
                    }
                }
            });
        }

        /**
         * 充值前进行实名校验
         */
        @JavascriptInterface
        public void payVerifyRealName(int amount) {
            LoadingDialogHelper.show(getActivity());
            // Asks the server whether the amount may be paid. On success the page's global
            // onPayVerifySuccess() is called; otherwise the returned code and message are passed
            // to IndulgeDialog.
            new PayApi().verifyRealNameForPay(amount, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Expects a String payload. handleResult is a helper on this anonymous
                    // callback, not an override.
                    handleResult((String) data);
                }

                public void handleResult(final String result) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.dismiss();
                            if (JsonUtils.isSuccess(result)) {
                                webView.loadUrl("javascript:onPayVerifySuccess()");
                            } else {
                                String code = JsonUtils.getCode(result);
                                String message = JsonUtils.getMessage(result);
                                IndulgeDialog.show(getActivity(), code, message);
                            }
                        }
                    });
                }

                @Override
                public void onError(final Throwable error, boolean isOnCallback) {
                    // Like the success path, this closes the loading dialog on the UI thread
                    // before reporting.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.dismiss();
                            ToastUtils.showToast(HttpErrorUtils.describe(error));
                        }
                    });
                }
            });
        }

        /**
         * 返回版本号
         */
        @JavascriptInterface
        public String getVersionName() {
            // Reads SdkConfig.VERSION_NAME, whereas the panel URL's version_name comes from
            // DyApiCore.getSdkVersion().
            return SdkConfig.VERSION_NAME;
        }
    }
}
