/*
 * Two stateless static helpers: one configures a WebView's settings and the other builds a
 * scale-pulse animator for any view. Call setup before loading a page so that settings such as
 * JavaScript apply from the first load.
 */
package com.melvilia.gamesdk.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 支付页面 WebView 设置，以及微信登录红点的动画
 */
public class WebViewSettings {

    /**
     * Settings the pay pages need: JavaScript, DOM storage, no cache, page fitted to the view.
     */
    public static void setup(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);//页面js使用localStorage
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE makes every load fetch from the network. Pages show fresh data but cannot
        // load offline.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with overview mode, the wide viewport honours the page's viewport meta tag and
        // zooms out a page wider than the view until it fits.
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSupportZoom(false);//禁止缩放
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure HTTP content, such as
            // images, while other mixed content stays blocked. The setting exists only from API
            // 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * One pulse of the view: it grows to 1.2 times its size and back in 800 ms. The caller sets
     * the repeat count.
     */
    public static ObjectAnimator createRedAnimator(View view) {
        // The keyframes 1.0, 1.2 and 1.0 are evenly spaced, so with the symmetric default
        // interpolator and 800 ms the peak falls at 400 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f);
        // The animator drives the view's scaleX and scaleY together around the view's pivot. It is
        // returned without being started.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        animator.setDuration(800);
        return animator;
    }
}
