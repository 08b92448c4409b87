/*
 * Thin wrappers over android.util.Log that pass each call through only while isDevelop is true.
 * isDevelop and TAG are public and mutable, so any code can silence all logging or change the
 * shared default tag at run time.
 */
package com.norlara.yiqikan.glass.utils;

import android.util.Log;

public final class LogUtil {
    public static boolean isDevelop = true;
    public static String TAG = "css";

    static public void v(String tag, String msg) {

        if (isDevelop) {
            Log.v(tag, msg);
        }
    }

    static public void v(String tag, String msg, Throwable tr) {
        if (isDevelop) {
            Log.v(tag, msg, tr);
        }
    }

    static public void d(String tag, String msg) {
        if (isDevelop) {
            Log.d(tag, msg);
        }
    }

    static public void d(String tag, String msg, Throwable tr) {
        if (isDevelop) {
            Log.d(tag, msg, tr);
        }
    }

    static public void i(String tag, String msg) {
        if (isDevelop) {
            Log.i(tag, msg);
        }
    }

    static public void i(String tag, String msg, Throwable tr) {
        if (isDevelop) {
            Log.i(tag, msg, tr);
        }
    }

    static public void w(String tag, String msg) {
        if (isDevelop) {
            Log.w(tag, msg);
        }
    }

    static public void w(String tag, String msg, Throwable tr) {
        if (isDevelop) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Calls Log.isLoggable whatever isDevelop is and discards the boolean it returns.
     */
    static public void isLoggable(String tag, int level) {
        Log.isLoggable(tag, level);
    }

    /**
     * Logs only the throwable, with no message.
     */
    static public void w(String tag, Throwable tr) {
        if (isDevelop) {
            Log.w(tag, tr);
        }
    }

    static public void e(String tag, String msg) {
        if (isDevelop) {
            Log.e(tag, msg);
        }
    }

    static public void e(String tag, String msg, Throwable tr) {
        if (isDevelop) {
            Log.e(tag, msg, tr);
        }
    }
}
