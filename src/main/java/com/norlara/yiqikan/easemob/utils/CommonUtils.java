package com.norlara.yiqikan.easemob.utils;

import android.content.Context;

import com.easemob.util.NetUtils;

public class CommonUtils {

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		return context != null && NetUtils.hasNetwork(context);
	}
}
