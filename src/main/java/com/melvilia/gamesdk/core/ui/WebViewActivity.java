/*
 * Shows a URL in a full-screen WebView. start() puts the URL in the intent and launches the
 * activity, and onCreate builds the view and loads that URL. Back steps through the page history
 * before the activity closes, and onDestroy releases the view.
 */
package com.melvilia.gamesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilia.gamesdk.ui.base.BaseActivity;
import com.melvilia.gamesdk.util.WebViewSettings;

/**
 * 网页页面：全屏 WebView 显示传入的链接，返回键先后退网页
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebViewSettings.setup(webView);
        webView.setWebChromeClient(new WebChromeClient());
        // With a plain WebViewClient set, links open inside this WebView and are not passed to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only once the page has no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // destroy frees the WebView's native resources. Setting the field to null keeps the
            // null check in onBackPressed valid after this point.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
