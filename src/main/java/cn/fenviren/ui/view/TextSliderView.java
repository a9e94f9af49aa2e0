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
import com.lidroid.xutils.bitmap.c_2;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class TextSliderView extends BaseSliderView {

    private ProgressBar loadingBar;

    /**
     * Unlike ImageSliderView, no scale type is set here, so g keeps whatever BaseSliderView gives
     * it.
     */
    public TextSliderView(Context context) {
        super(context);
        a(new Bundle());
    }

    @Override
    public View a() {
        View v = LayoutInflater.from(g()).inflate(R.layout.my_render_type_default, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView) v.findViewById(R.id.description);
        description.setText(f());
        loadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        a(v, target);
        return v;
    }

    @Override
    protected void a(View v, final ImageView targetImageView) {
        final TextSliderView textSlider = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (e != null)
                    e.onSliderClick(textSlider);
            }
        });

        if (targetImageView == null)
            return;

        // f is notified before any loading starts. On a failed remote load it is told with false.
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
                            // On a failed load, the image from e() is shown, and the progress bar
                            // is hidden in both outcomes.
                            container.setImageResource(TextSliderView.this.e());
                            if (TextSliderView.this.f != null)
                                TextSliderView.this.f.a(false, textSlider);
                        }
                    });
        } else if (c_3 != null) {
            // decodeFile runs synchronously on the calling thread.
            targetImageView.setImageBitmap(BitmapFactory.decodeFile(c_3.getPath()));
            loadingBar.setVisibility(View.GONE);
        } else if (d_3 != 0) {
            targetImageView.setImageResource(d_3);
            loadingBar.setVisibility(View.GONE);
        } else {
            return;
        }

        // Scale types not listed here leave the ImageView's existing scale type unchanged.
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
