/*
 * Stand-in for Mob SecVerify's authorisation page (sign-in stand-in): a plain page showing the
 * title-bar and body views registered through CustomUIRegister, each with its click listener, and
 * one login button that completes the pending SecVerify.verify; the back key closes the page and
 * reports the pending verify as cancelled. Declared in the manifest, as the real SDK's merged
 * manifest declares its page.
 */
package com.mob.secverify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class OAuthPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecVerify.page = this;
        RelativeLayout body = bar(CustomUIRegister.customizedViews, CustomUIRegister.customizedListener);
        // Unlike the real authorisation page, this page shows no masked number, carrier slogan or
        // agreement checkbox. This login button is its only built-in control.
        Button login = new Button(this);
        login.setText("一键登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecVerify.login();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        body.addView(login, lp);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(bar(CustomUIRegister.titleBarViews, CustomUIRegister.titleBarListener));
        page.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
    }

    @Override
    public void onBackPressed() {
        SecVerify.cancel();
    }

    private RelativeLayout bar(List<View> views, final CustomViewClickListener listener) {
        RelativeLayout bar = new RelativeLayout(this);
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
            bar.addView(view);
        }
        return bar;
    }
}
