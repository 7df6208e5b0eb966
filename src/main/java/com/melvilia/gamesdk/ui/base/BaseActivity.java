/*
 * Base screen for the SDK's activities. It keeps a reference to itself for getActivity, closes
 * without a transition animation, and resolves view, drawable and layout ids by resource name
 * through ResourceUtils.
 */
package com.melvilia.gamesdk.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melvilia.gamesdk.util.ResourceUtils;

public class BaseActivity extends Activity {
    /**
     * Ninety seconds, so polling every INTERVAL_MS allows up to 90 ticks.
     */
    public static final long TIMEOUT_MS = 90*1000;//超时时间（毫秒）
    public static final long INTERVAL_MS = 1000;//间隔（毫秒）

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity returns null until onCreate has run.
        activity = this;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations turns the exit transition off; the call has to come right after
        // finish to apply.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public View findViewByName(String name) {
        return findViewById(ResourceUtils.getId(this, name));
    }

    public int getDrawableId(String name) {
        return ResourceUtils.getDrawable(this, name);
    }

    public int getLayoutId(String name) {
        return ResourceUtils.getLayout(this, name);
    }
}
