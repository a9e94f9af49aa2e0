/*
 * Builds a slider page that shows an image with a description text. getView inflates the layout,
 * fills in the description, keeps the progress bar in loadingBar and calls bindEventAndShow. That
 * method wires the click listener and shows the image from a URL through ImageLoader, else from a
 * file, else from a resource. The file and resource paths hide the progress bar right after
 * setting the image, while the URL path hides it in its callbacks.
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
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class TextSliderView extends BaseSliderView {

    private ProgressBar loadingBar;

    /**
     * Unlike ImageSliderView, no scale type is set here, so the scale type keeps whatever BaseSliderView gives
     * it.
     */
    public TextSliderView(Context context) {
        super(context);
        bundle(new Bundle());
    }

    @Override
    public View getView() {
        // A new view per call; loadingBar is overwritten each time, so remote callbacks hide the
        // bar of the latest view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.my_render_type_default, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView) v.findViewById(R.id.description);
        // The text comes from getDescription and is filled in even when no image source is set and
        // bindEventAndShow returns early.
        description.setText(getDescription());
        loadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        bindEventAndShow(v, target);
        return v;
    }

    @Override
    protected void bindEventAndShow(View v, final ImageView targetImageView) {
        // Captured so the click listener and the failure callback pass this slider along.
        final TextSliderView textSlider = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null)
                    mOnSliderClickListener.onSliderClick(textSlider);
            }
        });

        // Without an image view only the click listener is wired and the load listener is never
        // told.
        if (targetImageView == null)
            return;

        // The load listener is told before any loading starts, and with false on a failed remote load.
        if (mLoadListener != null) mLoadListener.onStart(this);
        // Source priority is URL, then file, then resource.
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
                            // On a failed load, the error image is shown, and the progress bar
                            // is hidden in both outcomes.
                            container.setImageResource(TextSliderView.this.getError());
                            if (TextSliderView.this.mLoadListener != null)
                                TextSliderView.this.mLoadListener.onEnd(false, textSlider);
                        }
                    });
        } else if (mFile != null) {
            // Decoded on the calling thread with no callback to follow, so the bar is hidden here
            // directly; a file that cannot be decoded gives a null bitmap and an empty view.
            targetImageView.setImageBitmap(BitmapFactory.decodeFile(mFile.getPath()));
            loadingBar.setVisibility(View.GONE);
        } else if (mRes != 0) {
            targetImageView.setImageResource(mRes);
            loadingBar.setVisibility(View.GONE);
        } else {
            // With no source the progress bar stays visible and no scale type is applied.
            return;
        }

        // Only Fit, CenterCrop and CenterInside are mapped; any other value of mScaleType leaves
        // the ImageView's own scale type.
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
