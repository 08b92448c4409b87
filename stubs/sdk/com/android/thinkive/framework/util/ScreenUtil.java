/*
 * Working replacement of the thinkive framework's ScreenUtil: dp to pixels by the display density.
 */
package com.android.thinkive.framework.util;

import android.content.Context;

public class ScreenUtil {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
