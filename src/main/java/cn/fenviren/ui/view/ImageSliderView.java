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
import com.lidroid.xutils.bitmap.c_2;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ImageSliderView extends BaseSliderView {

    private ProgressBar loadingBar;

    /**
     * The empty Bundle and FitCenterCrop are set up before any view is built.
     */
    public ImageSliderView(Context context) {
        super(context);
        a(new Bundle());
        a(ScaleType.FitCenterCrop);

    }

    @Override
    public View a() {

        View v = LayoutInflater.from(g()).inflate(R.layout.my_render_type_no_text, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        loadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        a(v, target);
        return v;
    }

    @Override
    protected void a(View v, final ImageView targetImageView) {
        final ImageSliderView slider = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (e != null)
                    e.onSliderClick(slider);
            }
        });

        if (targetImageView == null)
            return;
        // f is notified before any loading begins.
        if (f != null) f.c(this);

        if (b != null) {

            ImageLoader.displayImage(a_3, targetImageView, b(),
                    new com.lidroid.xutils.bitmap.callback.a<ImageView>() {
                        @Override
                        public void a(ImageView container, String uri, Bitmap bitmap, c_2 config, BitmapLoadFrom from) {
                            loadingBar.setVisibility(View.GONE);
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void a(ImageView container, String uri, Drawable drawable) {
                            loadingBar.setVisibility(View.GONE);
                            // On a failed load, the image from e() is shown instead, and f is told
                            // with false.
                            container.setImageResource(ImageSliderView.this.e());
                            if (ImageSliderView.this.f != null)
                                ImageSliderView.this.f.a(false, slider);
                        }
                    });
        } else if (c_3 != null) {
            // decodeFile runs on the calling thread.
            targetImageView.setImageBitmap(BitmapFactory.decodeFile(c_3.getPath()));
        } else if (d_3 != 0) {
            targetImageView.setImageResource(d_3);
        } else {
            return;
        }

        // FitCenterCrop has no case here, so the ImageView keeps its current scale type.
        switch (g) {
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
