// Stand-in for xUtils' BitmapLoadCallBack: told when an image starts loading into a view, and
// when it has loaded or failed.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /** Loading starts. */
    public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
    }

    /** The image has loaded. */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    /** The image could not be loaded. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
