package cn.fenviren.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The fragment which shows the detail image.
 */
public class ImageDetailFragment extends Fragment {

    /**
     * Read from the "url" argument; null if the fragment was made without arguments.
     */
    private String imageUrl;

    private PhotoViewAttacher attacher;
    private PhotoView photoView;
    private ProgressBar progressBar;

    /**
     * Factory method to generate a new instance of the fragment given an image
     * url.
     * @return A new instance of ImageDetailFragment with the url extra
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * Populate image using a url from extras, use the convenience factory
     * method {@link ImageDetailFragment#newInstance(String)} to create this
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("url")
                : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment,
                container, false);
        photoView = (PhotoView) v.findViewById(R.id.image);
        attacher = new PhotoViewAttacher(photoView);

        // A tap on the photo closes the whole hosting activity, not just this fragment.
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() { // 点击消失

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                ImageDetailFragment.this.getActivity().finish();
            }

        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts after the activity is created so getActivity() is attached; the spinner shows while
        // loading and hides on success or failure, failure showing a default image.
        ImageLoader.displayImage(getActivity(), photoView, imageUrl,
                new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView container, String uri,
                            Bitmap bitmap, BitmapDisplayConfig config,
                            BitmapLoadFrom from) {
                        progressBar.setVisibility(View.GONE);

                        photoView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri,
                            Drawable drawable) {
                        progressBar.setVisibility(View.GONE);

                        photoView.setImageResource(R.drawable.default_img);
                    }

                    @Override
                    public void onPreLoad(ImageView container, String uri,
                            BitmapDisplayConfig config) {
                        super.onPreLoad(container, uri, config);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
    }

}
