package com.mob.secverify;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Mob SecVerify's CustomUIRegister: keeps the views (and their click listener) to add
 * to the authorisation page's body and title bar. The stand-in shows no such page (see SecVerify),
 * so they are only kept.
 */
public class CustomUIRegister {

    private static List<View> customizedViews = new ArrayList<View>();
    private static CustomViewClickListener customizedListener;
    private static List<View> titleBarViews = new ArrayList<View>();
    private static CustomViewClickListener titleBarListener;

    public static void addCustomizedUi(List<View> views, CustomViewClickListener listener) {
        customizedViews = views;
        customizedListener = listener;
    }

    public static void addTitleBarCustomizedUi(List<View> views, CustomViewClickListener listener) {
        titleBarViews = views;
        titleBarListener = listener;
    }
}
