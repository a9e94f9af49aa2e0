// Stand-in for xUtils' BitmapLoadCallBack: told when an image starts loading into a view, and
// when it has loaded or failed.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.c_2;

public abstract class a<T extends View> {

    /** Loading starts. */
    public void a(T container, String uri, c_2 config) {
    }

    /** The image has loaded. */
    public abstract void a(T container, String uri, Bitmap bitmap, c_2 config, BitmapLoadFrom from);

    /** The image could not be loaded. */
    public abstract void a(T container, String uri, Drawable drawable);
}
