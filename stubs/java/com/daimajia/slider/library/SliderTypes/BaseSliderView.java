// Stand-in for the image slider library: one slide, an image with an optional description. The
// field and method names are those its subclasses in the app use.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, CenterInside, Fit, FitCenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    /** Told when the image of a slide starts loading (c) and when it has finished (a). */
    public interface ImageLoadListener {
        void c(BaseSliderView slider);

        void a(boolean result, BaseSliderView slider);
    }

    protected Context a_3;
    protected String b;
    protected File c_3;
    protected int d_3;
    protected OnSliderClickListener e;
    protected ImageLoadListener f;
    protected ScaleType g = ScaleType.Fit;
    private int emptyRes;
    private int errorRes;
    private String description;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        a_3 = context;
    }

    /** The view of the slide. */
    public abstract View a();

    /** Binds the click and shows the image in the view of the slide. */
    protected abstract void a(View view, ImageView target);

    public BaseSliderView a(String description) {
        this.description = description;
        return this;
    }

    /** The address of the image. */
    public BaseSliderView b(String url) {
        b = url;
        return this;
    }

    /** The image shown while nothing is loaded. */
    public BaseSliderView a(int res) {
        emptyRes = res;
        return this;
    }

    /** The image of the slide, from a resource. */
    public BaseSliderView c(int res) {
        d_3 = res;
        return this;
    }

    /** The image shown when loading fails. */
    public BaseSliderView b(int res) {
        errorRes = res;
        return this;
    }

    public BaseSliderView a(ScaleType scaleType) {
        g = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        e = listener;
        return this;
    }

    public void a(Bundle bundle) {
        this.bundle = bundle;
    }

    public String b() {
        return b;
    }

    public int e() {
        return errorRes != 0 ? errorRes : emptyRes;
    }

    public String f() {
        return description;
    }

    public Context g() {
        return a_3;
    }

    public Bundle h() {
        return bundle;
    }
}
