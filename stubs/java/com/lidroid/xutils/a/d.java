// Stand-in for xUtils' LogUtils: logs an error.
package com.lidroid.xutils.a;

import android.util.Log;

public class d {

    public static void a(String msg, Throwable t) {
        Log.e("xUtils", String.valueOf(msg), t);
    }
}
