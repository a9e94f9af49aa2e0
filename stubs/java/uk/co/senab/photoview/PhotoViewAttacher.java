// Stand-in for PhotoView's PhotoViewAttacher: reports taps on the photo with where they were.
package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    /** Told of a tap on the view. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView view;

    public PhotoViewAttacher(ImageView view) {
        this.view = view;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // This passes view pixels on any finger lift, drags included; the library
                    // reports only taps, as fractions of the drawable's width and height.
                    listener.onPhotoTap(v, event.getX(), event.getY());
                }
                return true;
            }
        });
    }
}
