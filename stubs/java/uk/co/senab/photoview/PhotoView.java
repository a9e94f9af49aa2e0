// Stand-in for PhotoView: an ImageView for a full-screen photo; the stand-in does not zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Only the constructor used when inflating from a layout; the library's PhotoView also has
     * constructors taking just a Context, or a Context, attributes and a style.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
