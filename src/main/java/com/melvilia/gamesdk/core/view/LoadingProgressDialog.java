/*
 * Builds a loading dialog entirely in code. A centered vertical layout with a rounded dark
 * background holds a 40dp spinner above an optional line of text. The constructor creates every
 * view and keeps the text view in a field. setMessage later fills or hides that line, so it can be
 * called at any time after construction.
 */
package com.melvilia.gamesdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.gamesdk.util.DensityUtils;

/**
 * Loading dialog: a spinner and one line of text. The views are built in code, so no layout is
 * needed.
 */
public class LoadingProgressDialog extends Dialog {

    private TextView messageView;

    public LoadingProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Every size here is a dp value passed through DensityUtils.dip2px before it is used as a
        // pixel size.
        int padding = DensityUtils.dip2px(20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(DensityUtils.dip2px(110));
        GradientDrawable background = new GradientDrawable();
        // This is an ARGB colour: black with alpha 0xCC, so it is mostly opaque and a little
        // see-through.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(DensityUtils.dip2px(8));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        int size = DensityUtils.dip2px(40);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // The text starts hidden, so a dialog that never gets a message shows only the spinner.
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dip2px(12);
        layout.addView(messageView, lp);

        setContentView(layout);
        // The window background is made transparent so only the rounded layout shows, without the
        // dialog's default frame around its corners.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * An empty message hides the text line and leaves the spinner alone.
     */
    public void setMessage(String message) {
        messageView.setText(message);
        // TextUtils.isEmpty treats null and "" the same way, so either one hides the line.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
