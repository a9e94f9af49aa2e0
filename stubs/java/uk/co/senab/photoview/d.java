// Stand-in for PhotoView's PhotoViewAttacher: reports taps on the photo with where they were.
package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class d {

    /** Told of a tap on the view. */
    public interface d_2 {
        void a(View view, float x, float y);
    }

    private final ImageView view;

    public d(ImageView view) {
        this.view = view;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void a(final d_2 listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.a(v, event.getX(), event.getY());
                }
                return true;
            }
        });
    }
}
