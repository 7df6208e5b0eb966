/*
 * Shows a full-screen dialog whose main WebView loads the floating-panel page from the session's
 * box address, with the SDK version, tab and optional theme appended as query parameters. Links
 * the page opens are routed in shouldOverrideUrlLoading: payment pages go to a second WebView
 * layered over the panel, and app schemes for chat, WeChat and Alipay become ACTION_VIEW intents.
 * The pay view hands WeChat and Alipay payments to those apps or to the Alipay SDK, and a shared
 * Handler runs and cancels a 30-second WeChat timeout. Both views expose JsBridge to scripts as
 * "melvilia" for toasts, logout, real-name checks, sharing and version lookup.
 */
package com.melvilia.gamesdk.web;

import android.app.Activity;
import android.content.ComponentName;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.melvilia.gamesdk.SdkConfig;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.ui.base.BaseDialog;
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

/**
 * @Desc: 悬浮球面板Dialog
 */
public class FloatingPanelDialog extends BaseDialog {

  /**
   * Main panel view; payVerifyRealName calls back into the page loaded here.
   */
  private WebView webView;
  /**
   * Overlay for payment pages, hidden until a payment link is routed to it and hidden again by
   * closeView.
   */
  private WebView payWebView;
  /**
   * Shown together with payWebView; tapping it hides both.
   */
  private TextView closeView;
  private View progressLayout;
  private View parentLayout;
  private View rootLayout;
  /**
   * Box address with query parameters appended in initViews; the url parameter of the clients'
   * shouldOverrideUrlLoading shadows this field.
   */
  private String url = "";
  /**
   * Only carries a Referer derived from the panel address, sent with each load into payWebView.
   */
  private Map<String, String> headers = new HashMap<>();
  /**
   * Bound to the looper of the thread that builds the dialog; bridge calls and SDK callbacks post
   * here to get back onto that thread, and the WeChat timeout is scheduled on it.
   */
  private Handler handler = new Handler();
  /**
   * Set at the end of onCreate so the window and view setup runs once per instance.
   */
  private boolean created = false;
  /**
   * Panel tab, passed to the page as the tab query parameter.
   */
  private int tab;

  public FloatingPanelDialog(Activity activity, int tab) {
    super(activity);
    this.tab = tab;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, since a window feature cannot be requested once content is
    // added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(ResourceUtils.getLayout(getHostContext(), "dy_floating_pannel_dialog"));
    // A second onCreate on the same instance sets the content view again but skips the setup
    // below.
    if (created) {
      return;
    }
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // The window spans the full screen; adjustLayout later sizes the visible panel inside it.
    params.width = ScreenUtils.getScreenWidth();
    params.height = ScreenUtils.getScreenHeight();
    getWindow().setAttributes(params);
    getWindow().setBackgroundDrawable(new ColorDrawable());
    // initViews must run first: it looks up payWebView and parentLayout, which initPayWebView and
    // adjustLayout use.
    initViews();
    initPayWebView();
    adjustLayout();

    Log.i("json", "onCreate =");
    created = true;
  }

  private void initViews() {
    // All views are looked up before the address check below, so the later setup steps still have
    // them when the address is empty.
    webView = (WebView) findViewByName("web_view");
    payWebView = (WebView) findViewByName("pay_web_view");
    closeView = (TextView) findViewByName("close_tv");
    progressLayout = findViewByName("progress_layout");
    parentLayout = findViewByName("parent_layout");
    rootLayout = findViewByName("root_layout");

    configureWebView(webView);

    url = UserSession.getInstance().getBoxUrl();
    // With no box address a toast is shown and setup stops here, so no page loads and neither the
    // link handling nor the close and root click listeners are attached.
    if (TextUtils.isEmpty(url)) {
      ToastUtils.showToast("面板地址为空，请稍后再试");
      return;
    }
    // Picks the separator so the parameters join any existing query: an address already holding a
    // question mark gets an ampersand, otherwise a question mark is added.
    if (url.contains("?")) {
      url += "&";
    } else {
      url += "?";
    }
    int themeType = UserSession.getInstance().getThemeType();
    // A negative theme type omits is_red_sdk. Example: tab 2, theme 1 and SDK version V give
    // version_name=V&tab=2&is_red_sdk=1, while theme -1 gives version_name=V&tab=2.
    if (themeType >= 0) {
      url += String.format("version_name=%s&tab=%d&is_red_sdk=%d",
          DyApiCore.getInstance().getSdkVersion(), tab, themeType);
    } else {
      url += String.format("version_name=%s&tab=%d",
              DyApiCore.getInstance().getSdkVersion(), tab);
    }
    // The Referer is built from the finished address and is only sent with payWebView loads; the
    // main page itself is loaded without these headers.
    headers.put("Referer", AppIdentity.getReferer(url));
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.log("json", "url = " + url);
        // Payment host links open in payWebView with the loading overlay up and a 30-second
        // timeout; returning true keeps the main panel on its own page.
        if (url.startsWith("https://wx.tenpay.com")) {
          LoadingDialogHelper.show(getActivity());
          payWebView.loadUrl(url, headers);
          payWebView.setVisibility(View.VISIBLE);
          closeView.setVisibility(View.VISIBLE);
          // The timeout Runnable is built once and reused; when it fires it drops the loading
          // overlay, stops the pay load and runs a script that passes a page element's text to the
          // bridge's showToast.
          if (timeoutTask == null) {
            timeoutTask = new Runnable() {
              @Override
              public void run() {
                LoadingDialogHelper.dismiss();
                payWebView.stopLoading();
                payWebView.loadUrl(
                    "javascript:var text = document.getElementById('111').innerText;window"
                        + ".melvilia"
                        + ".showToast(text);"
                );
              }
            };
          }
          // Cancelled by the pay view when it reaches the WeChat pay scheme, or by onStop; each
          // routed payment link posts it again.
          handler.postDelayed(timeoutTask, 30 * 1000);
          return true;
        } else if (url.contains("m.gameshop.example/index.php/game_order/iframe") || url
            .contains(
                "m.gameshop.example/index.php/coin_order/iframe")) {
          LoadingDialogHelper.show(getActivity());
          payWebView.loadUrl(url, headers);
          payWebView.setVisibility(View.VISIBLE);
          closeView.setVisibility(View.VISIBLE);
          return true;
        } else if (url.startsWith("mqqwpa://im/chat") || url.startsWith("weixin://wap/pay")) {
          try {
            Intent intent = new Intent();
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
        // Any other link falls through to the default handling, so the main view loads it itself.
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
      }

      // The progress layout covers each main-page load from start to finish.
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        progressLayout.setVisibility(View.GONE);

      }
    });
    // Progress updates are ignored; progressLayout is driven only by the page start and finish
    // callbacks.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {

      }
    });
    // 关闭支付页面
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the overlay only; a pending timeout is still cancelled by the pay view or onStop.
        closeView.setVisibility(View.GONE);
        payWebView.setVisibility(View.GONE);
      }
    });
    rootLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any tap on the root layout closes the whole dialog.
        dismiss();
      }
    });
  }

  /**
   * Sizes the panel to four sevenths of the screen along one axis: 4/7 of the width pinned left in
   * landscape, 4/7 of the height pinned to the bottom in portrait. Example: a 2100-pixel-tall
   * portrait screen gives 2100 * 4 / 7 = 1200 pixels; integer division drops any remainder.
   */
  protected void adjustLayout() {
    if (parentLayout == null) {
      return;
    }
    int orientation = getActivity().getResources().getConfiguration().orientation;
    RelativeLayout.LayoutParams params = (LayoutParams) parentLayout.getLayoutParams();
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      params.width = ScreenUtils.getScreenWidth() * 4 / 7;
      params.height = LayoutParams.MATCH_PARENT;
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      int screenHeight = ScreenUtils.getScreenHeight();
      params.width = LayoutParams.MATCH_PARENT;
      params.height = screenHeight * 4 / 7;
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    // Other orientation values leave the params unchanged, but they are still set back.
    parentLayout.setLayoutParams(params);
  }

  /**
   * Gives the pay view the same settings and bridge as the panel, plus a client that hands payment
   * schemes to apps or to the Alipay SDK.
   */
  private void initPayWebView() {
    configureWebView(payWebView);
    payWebView.setWebChromeClient(new WebChromeClient());
    payWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // On the WeChat pay scheme the loading overlay and the timeout are both cleared before the
        // intent starts, so the timeout script does not run after the hand-off.
        if (url.startsWith("weixin://wap/pay")) {
          try {
            LoadingDialogHelper.dismiss();
            payWebView.loadUrl("");
            if (timeoutTask != null) {
              handler.removeCallbacks(timeoutTask);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
            // A failed start also drops the overlay and shows an install toast; the timeout was
            // already removed above.
            LoadingDialogHelper.dismiss();
            ToastUtils.showToast("请先安装微信！");
          }
          return true;
        }
        // Every other link first drops the overlay, then is offered to the Alipay SDK, which may
        // take over the URL and report back through onPayResult.
        LoadingDialogHelper.dismiss();
        boolean intercepted = new PayTask(getActivity()).payInterceptorWithUrl(url, true,
            new H5PayCallback() {
              @Override
              public void onPayResult(final H5PayResultModel result) {
                // The result is posted through handler so the toast runs on the dialog's thread; a
                // null result shows nothing, known codes get their own message, and any other code
                // shows the generic failure text with the code in parentheses.
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    if (result != null) {
                      if ("9000".equals(result.getResultCode())) {
                        ToastUtils.showToast("支付成功");
                      } else if ("8000".equals(result.getResultCode())) {
                        ToastUtils.showToast("(" + result.getResultCode() + ")" + "正在处理中");
                      } else if ("4000".equals(result.getResultCode())) {
                        ToastUtils.showToast("(" + result.getResultCode() + ")" + "订单支付失败");
                      } else if ("5000".equals(result.getResultCode())) {
                        ToastUtils.showToast("(" + result.getResultCode() + ")" + "重复请求");
                      } else if ("6001".equals(result.getResultCode())) {
                        ToastUtils.showToast("(" + result.getResultCode() + ")" + "支付取消");
                      } else if ("6002".equals(result.getResultCode())) {
                        ToastUtils.showToast("(" + result.getResultCode() + ")" + "网络连接出错");
                      } else {
                        ToastUtils.showToast("(" + result.getResultCode() + ")" + "支付失败");
                      }
                    }
                  }
                });
              }
            });
        // When the SDK takes the URL, the pay view is given an empty load and the link is
        // consumed.
        if (intercepted) {
          payWebView.loadUrl("");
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
        return super.shouldOverrideUrlLoading(webView, url);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
      }
    });
  }

  /**
   * Applied to both views: JavaScript and DOM storage on, zoom off, every load skips the HTTP
   * cache, and pages are fitted to the view width.
   */
  private void configureWebView(WebView webView) {
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(false);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    webSettings.setDomStorageEnabled(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
    webSettings.setAppCachePath(getHostContext().getCacheDir().getAbsolutePath());
    webSettings.setAllowFileAccess(true);
    webSettings.setAppCacheEnabled(true);
    // setMixedContentMode exists only from API 21, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    // Appends an SDK marker to the view's existing user agent, so every request from this view
    // carries the suffix.
    String baseUA = webView.getSettings().getUserAgentString();
    // 加上自定义标识
    baseUA = baseUA.concat(";melvilia-android-sdk");
    webView.getSettings().setUserAgentString(baseUA);
    // Each view registers its own JsBridge under the same name, so either page can call it.
    webView.addJavascriptInterface(new JsBridge(), "melvilia");
  }

  /**
   * The WeChat pay timeout must not run on a closed panel.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (timeoutTask != null) {
      handler.removeCallbacks(timeoutTask);
    }
  }

  /**
   * Builds and shows a panel on the activity DyApiCore reports as current; each call creates a new
   * dialog.
   */
  public static void showPanel(int tab) {
    Activity activity = DyApiCore.getInstance().getCurrentActivity();
    new FloatingPanelDialog(activity, tab).show();
  }

  /**
   * Created on the first payment-host link and never reset, so removeCallbacks always targets the
   * same Runnable.
   */
  private Runnable timeoutTask;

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
      // Logs out through DyApiCore, then closes this dialog, in that order on the handler's
      // thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          DyApiCore.getInstance().loginOut();
          closeDialog();
        }
      });
    }

    @JavascriptInterface
    public void payVerifyRealName(int amount) {
      LoadingDialogHelper.show(getActivity());
      new PayApi().verifyRealNameForPay(amount, new ResultCallback<String>() {
        @Override
        public void onSuccess(final String response) {
          // Results are moved to the UI thread before dismissing the overlay or touching the
          // WebView.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LoadingDialogHelper.dismiss();
              if (JsonUtils.isSuccess(response)) {
                webView.loadUrl("javascript:onPayVerifySuccess()");
              } else {
                String code = JsonUtils.getCode(response);
                String message = JsonUtils.getMessage(response);
                IndulgeDialog.show(getActivity(), code, message);
              }
            }
          });
        }

        @Override
        public void onError(final Throwable t, final boolean isOnCallback) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LoadingDialogHelper.dismiss();
              ToastUtils.showToast(HttpErrorUtils.describe(t));
            }
          });
        }
      });
    }

    @JavascriptInterface
    public void startApp(String packageName) {
      // Delegates to AppIdentity with the current activity; the package name comes straight from
      // page script.
      AppIdentity.startApp(getActivity(), packageName);
    }

    @JavascriptInterface
    public void copyText(String text) {
      AppIdentity.copyText(getActivity(), text);
    }

    @JavascriptInterface
    public void shareQQ(String content) {
      // Sends plain text to the named QQ activity wrapped in a chooser; if starting it throws, a
      // not-installed toast is shown.
      try {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(
            new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        getActivity().startActivity(Intent.createChooser(intent, "Share"));
      } catch (Exception e) {
        e.printStackTrace();
        ToastUtils.showToast("QQ未安装，请先安装QQ");
      }
    }

    @JavascriptInterface
    public void shareWechatFriend(String content) {
      try {
        Intent intent = new Intent();
        // Targets the named WeChat share activity; the text goes both in EXTRA_TEXT and in a
        // Kdescription extra, where empty or null content is replaced by an empty string.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("Kdescription", TextUtils.isEmpty(content) ? "" : content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(Intent.createChooser(intent, "Share"));
      } catch (Exception e) {
        e.printStackTrace();
        ToastUtils.showToast("微信未安装，请先安装微信");
      }
    }

    @JavascriptInterface
    public String getVersionName() {
      // Returns the constant directly, so scripts get a synchronous string result without a
      // handler post.
      return SdkConfig.VERSION_NAME;
    }

  }
}
