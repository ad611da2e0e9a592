/*
 * Converts dp to pixels by multiplying by the display density and rounding to the nearest pixel;
 * for example, 10dp at density 1.5 gives 15.
 */
package com.dalsaza.project.util.img;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
