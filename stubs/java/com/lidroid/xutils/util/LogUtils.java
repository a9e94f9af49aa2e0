// Stand-in for xUtils' LogUtils: logs an error.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg, Throwable t) {
        Log.e("xUtils", String.valueOf(msg), t);
    }
}
