/*
 * Builds a slider page that shows one image and no text. getView inflates the layout, keeps its
 * progress bar in loadingBar and calls bindEventAndShow, which wires the click listener and loads
 * the image from a URL through ImageLoader, else from a file, else from a resource. The remote
 * callbacks hide the progress bar and show either the bitmap or the error image.
 */
package cn.fenviren.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ImageSliderView extends BaseSliderView {

    private ProgressBar loadingBar;

    /**
     * Starts with an empty Bundle and the FitCenterCrop scale type, which the switch in
     * bindEventAndShow has no case for, so the ImageView keeps the scale type set in its layout.
     */
    public ImageSliderView(Context context) {
        super(context);
        bundle(new Bundle());
        setScaleType(ScaleType.FitCenterCrop);

    }

    @Override
    public View getView() {

        // Each call builds a new view and overwrites loadingBar, so a load callback hides the bar
        // of the most recently built view, not necessarily its own.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.my_render_type_no_text, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        loadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        bindEventAndShow(v, target);
        return v;
    }

    @Override
    protected void bindEventAndShow(View v, final ImageView targetImageView) {
        // Held so the click listener and the failure callback pass this slider to their listeners.
        final ImageSliderView slider = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null)
                    mOnSliderClickListener.onSliderClick(slider);
            }
        });

        // Without an image view only the click listener is wired and nothing is loaded.
        if (targetImageView == null)
            return;
        // The load listener is told before any loading begins.
        if (mLoadListener != null) mLoadListener.onStart(this);

        // A URL wins over a file, and a file over a resource; with none of them the method returns
        // before any scale type is applied.
        if (mUrl != null) {

            ImageLoader.displayImage(mContext, targetImageView, getUrl(),
                    new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                BitmapLoadFrom from) {
                            loadingBar.setVisibility(View.GONE);
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            loadingBar.setVisibility(View.GONE);
                            // On a failed load, the error image is shown instead, and the load
                            // listener is told with false.
                            container.setImageResource(ImageSliderView.this.getError());
                            if (ImageSliderView.this.mLoadListener != null)
                                ImageSliderView.this.mLoadListener.onEnd(false, slider);
                        }
                    });
        } else if (mFile != null) {
            // BitmapFactory.decodeFile reads on the calling thread and yields null when the file
            // cannot be decoded, leaving the view empty.
            targetImageView.setImageBitmap(BitmapFactory.decodeFile(mFile.getPath()));
        } else if (mRes != 0) {
            targetImageView.setImageResource(mRes);
        } else {
            return;
        }

        // Only Fit, CenterCrop and CenterInside are mapped; any other value leaves the ImageView's
        // scale type untouched.
        switch (mScaleType) {
            case Fit:
                targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case CenterCrop:
                targetImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CenterInside:
                targetImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

    }
}
