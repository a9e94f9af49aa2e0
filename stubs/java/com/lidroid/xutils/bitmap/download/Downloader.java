// Stand-in for xUtils' bitmap Downloader: writes the bytes of an image address to a stream.
package com.lidroid.xutils.bitmap.download;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.io.OutputStream;

public abstract class Downloader {

    private Context context;

    /**
     * Writes what uri names to stream and returns until when it may be kept, or -1 when it failed
     * or the load was cancelled.
     */
    public abstract long downloadToStream(String uri, OutputStream stream, BitmapUtils.BitmapLoadTask<?> task);

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** How long a download may be kept, in milliseconds: a day. */
    public long getDefaultExpiry() {
        return 24L * 60 * 60 * 1000;
    }

    /** Connect timeout in milliseconds. */
    public int getDefaultConnectTimeout() {
        return 15000;
    }

    /** Read timeout in milliseconds. */
    public int getDefaultReadTimeout() {
        return 15000;
    }
}
