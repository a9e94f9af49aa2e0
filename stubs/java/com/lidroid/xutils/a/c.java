// Stand-in for xUtils' IOUtils: closes a stream, ignoring errors.
package com.lidroid.xutils.a;

import java.io.Closeable;

public class c {

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
