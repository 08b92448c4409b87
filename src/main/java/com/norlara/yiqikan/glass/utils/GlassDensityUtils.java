package com.norlara.yiqikan.glass.utils;

import android.content.Context;

import com.norlara.yiqikan.utils.CommonUtils;

/**
 * dp and px for the glasses' grids, rounded.
 */
public class GlassDensityUtils {

    public static int dip2px(Context context, float dpValue) {
        return CommonUtils.dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
