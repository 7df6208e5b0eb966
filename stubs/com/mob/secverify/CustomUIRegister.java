/*
 * Stand-in for Mob SecVerify's CustomUIRegister: keeps the views (and their click listener) that
 * the authorisation page (OAuthPageActivity) adds to its body and title bar.
 */
package com.mob.secverify;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomUIRegister {

    static List<View> customizedViews = new ArrayList<View>();
    static CustomViewClickListener customizedListener;
    static List<View> titleBarViews = new ArrayList<View>();
    static CustomViewClickListener titleBarListener;

    public static void addCustomizedUi(List<View> views, CustomViewClickListener listener) {
        customizedViews = views;
        customizedListener = listener;
    }

    public static void addTitleBarCustomizedUi(List<View> views, CustomViewClickListener listener) {
        titleBarViews = views;
        titleBarListener = listener;
    }
}
