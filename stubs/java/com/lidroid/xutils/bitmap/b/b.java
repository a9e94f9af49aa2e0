// Stand-in for xUtils' bitmap Downloader: writes the bytes of an image address to a stream.
package com.lidroid.xutils.bitmap.b;

import android.content.Context;

import com.lidroid.xutils.a_2;

import java.io.OutputStream;

public abstract class b {

    private Context context;

    /**
     * Writes what uri names to stream and returns until when it may be kept, or -1 when it failed
     * or the load was cancelled.
     */
    public abstract long a(String uri, OutputStream stream, a_2.a<?> task);

    public void setContext(Context context) {
        this.context = context;
    }

    public Context a() {
        return context;
    }

    /** How long a download may be kept, in milliseconds: a day. */
    public long b() {
        return 24L * 60 * 60 * 1000;
    }

    /** Connect timeout in milliseconds. */
    public int c() {
        return 15000;
    }

    /** Read timeout in milliseconds. */
    public int d() {
        return 15000;
    }
}
