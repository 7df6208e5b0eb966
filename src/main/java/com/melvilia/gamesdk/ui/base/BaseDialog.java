/*
 * Base dialog for the SDK. It is built over an Activity, using either a style looked up by name or
 * a given theme, and it never closes when the user touches outside it. View, drawable and layout
 * ids are resolved by name against the dialog's own context. getResources and getHostContext both
 * go through that context, while getActivity returns the owning Activity.
 */
package com.melvilia.gamesdk.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.melvilia.gamesdk.util.ResourceUtils;

/**
 * dialog的基类
 *
 */
public class BaseDialog extends Dialog {
    public static final long TIMEOUT_MS = 90*1000;//超时时间（毫秒）
    public static final long INTERVAL_MS = 1000;//间隔（毫秒）

    private Activity activity;

    public BaseDialog(Activity activity) {
        // The style id is resolved by name at construction time, before the dialog's context
        // exists.
        super(activity, ResourceUtils.getStyle(activity, "DyDialogStyle"));
        this.activity = activity;
        // Only outside touches are blocked; the back key can still cancel the dialog.
        this.setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Activity activity, int themeId) {
        super(activity,themeId);
        this.activity = activity;
        this.setCanceledOnTouchOutside(false);
    }

    public View findViewByName(String name) {
        return findViewById(ResourceUtils.getId(getContext(), name));
    }

    public int getDrawableId(String name) {
        return ResourceUtils.getDrawable(getContext(), name);
    }

    public int getLayoutId(String name) {
        return ResourceUtils.getLayout(getContext(), name);
    }

    public Activity getActivity(){
        return activity;
    }

    public Resources getResources(){
        return getContext().getResources();
    }

    public Context getHostContext() {
        return getContext();
    }

    public void closeDialog() {
        this.dismiss();
    }
}
