/*
 * Working replacement of the Easemob chat SDK's NetUtils: network state, as the thinkive
 * framework's NetWorkUtil gives it.
 */
package com.easemob.util;

import android.content.Context;

import com.android.thinkive.framework.util.NetWorkUtil;

public class NetUtils {

    public static boolean hasNetwork(Context context) {
        return NetWorkUtil.isNetworkConnected(context);
    }
}
