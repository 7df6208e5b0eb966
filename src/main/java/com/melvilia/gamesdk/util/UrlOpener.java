package com.melvilia.gamesdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melvilia.gamesdk.core.ui.WebViewActivity;

public class UrlOpener {
    /**
     * URLs with the query open_type=web_out open externally; all others open in WebViewActivity.
     * An empty URL only shows a toast.
     */
    public static void open(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("链接为空");
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String openType = uri.getQueryParameter("open_type");
            if ("web_out".equals(openType)) {
                AppIdentity.openExternal(context, url);
            } else {
                WebViewActivity.start(context, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
