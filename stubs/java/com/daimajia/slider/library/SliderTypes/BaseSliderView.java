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

    /** Told when the image of a slide starts loading and when it has finished. */
    public interface ImageLoadListener {
        void onStart(BaseSliderView slider);

        void onEnd(boolean result, BaseSliderView slider);
    }

    protected Context mContext;
    protected String mUrl;
    protected File mFile;
    protected int mRes;
    protected OnSliderClickListener mOnSliderClickListener;
    protected ImageLoadListener mLoadListener;
    protected ScaleType mScaleType = ScaleType.Fit;
    private int emptyRes;
    private int errorRes;
    private String description;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    /** The view of the slide. */
    public abstract View getView();

    /** Binds the click and shows the image in the view of the slide. */
    protected abstract void bindEventAndShow(View view, ImageView target);

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    /** The address of the image. */
    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    /** The image shown while nothing is loaded. */
    public BaseSliderView empty(int res) {
        emptyRes = res;
        return this;
    }

    /** The image of the slide, from a resource. */
    public BaseSliderView image(int res) {
        mRes = res;
        return this;
    }

    /** The image shown when loading fails. */
    public BaseSliderView error(int res) {
        errorRes = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public void bundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The image shown when loading fails, or else the one shown while nothing is loaded. */
    public int getError() {
        return errorRes != 0 ? errorRes : emptyRes;
    }

    public String getDescription() {
        return description;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
