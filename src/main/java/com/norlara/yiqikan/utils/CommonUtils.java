package com.norlara.yiqikan.utils;

import android.content.Context;
import android.os.Environment;

public class CommonUtils {

	/**
	 * dp to px, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True when the external storage (SD card) is mounted.
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
