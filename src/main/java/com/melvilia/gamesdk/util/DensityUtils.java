/*
 * Converts dp lengths to whole pixels using the display density of the application that
 * ApplicationHolder holds.
 */
package com.melvilia.gamesdk.util;

import com.melvilia.gamesdk.app.ApplicationHolder;

/**
 * dp 与 px 转换
 */
public class DensityUtils {

    /**
     * dp to px with the application's display density, rounded to the nearest pixel.
     */
    public static int dip2px(float dpValue) {
        float scale = ApplicationHolder.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds the result: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
