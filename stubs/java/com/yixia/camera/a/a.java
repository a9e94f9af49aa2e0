// Stand-in for the recorder SDK's DeviceUtils: what the device is.
package com.yixia.camera.a;

import android.content.Context;
import android.os.Build;

public class a {

    /** Whether the system is Android 2.3 or later. */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Whether the system is Android 4.1 or later. */
    public static boolean d() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The screen width in pixels. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
