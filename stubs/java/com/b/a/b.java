// Stand-in for the analytics SDK's agent (a service): it records nothing, it only lets the
// screens report their resume and pause.
package com.b.a;

import android.content.Context;

public class b {

    /** A screen resumed. */
    public static void b(Context context) {
    }

    /** A screen paused. */
    public static void a(Context context) {
    }
}
