// Stand-in for xUtils' BitmapUtils: loads an image address into an ImageView on a background
// thread through the configured downloader, with a memory cache that can be switched off.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "bitmap");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This cache holds at most 32 bitmaps, counted by entry because sizeOf is not overridden, and
     * there is no disk cache. xUtils sizes its memory cache in bytes and also keeps a disk cache.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
    private Downloader downloader;
    private boolean memoryCacheEnabled = true;
    private Drawable loadFailedDrawable;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDownloader(Downloader downloader) {
        downloader.setContext(context);
        this.downloader = downloader;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedDrawable = context.getResources().getDrawable(resId);
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        if (!enabled) {
            memoryCache.evictAll();
        }
    }

    public void display(ImageView container, String uri) {
        display(container, uri, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                    BitmapLoadFrom from) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
            }
        });
    }

    public <T extends View> void display(final T container, final String uri,
            final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        callBack.onPreLoad(container, uri, config);
        Bitmap cached = memoryCacheEnabled && uri != null ? memoryCache.get(uri) : null;
        if (cached != null) {
            container.setTag(null);
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        final BitmapLoadTask<T> task = new BitmapLoadTask<T>(container);
        container.setTag(task);
        EXECUTOR.execute(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            final Bitmap bitmap = uri == null || uri.isEmpty() || downloader.downloadToStream(uri, out, task) < 0 ? null
                    : BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            if (bitmap != null && memoryCacheEnabled) {
                memoryCache.put(uri, bitmap);
            }
            mainHandler.post(() -> {
                T target = task.getTargetContainer();
                if (target == null) {
                    return;
                }
                if (bitmap != null) {
                    callBack.onLoadCompleted(target, uri, bitmap, config, BitmapLoadFrom.URI);
                } else {
                    callBack.onLoadFailed(target, uri, loadFailedDrawable);
                }
            });
        });
    }

    /** One load into one view; a later load into the same view cancels it. */
    public static class BitmapLoadTask<T extends View> {

        private final WeakReference<T> container;

        BitmapLoadTask(T container) {
            this.container = new WeakReference<T>(container);
        }

        /** Whether the view has been handed another load since. */
        public boolean isCancelled() {
            T view = container.get();
            return view == null || view.getTag() != this;
        }

        /** The view this load goes into, or null when it is cancelled. */
        public T getTargetContainer() {
            return isCancelled() ? null : container.get();
        }

        /** Download progress; nothing here shows it. */
        public void updateProgress(long total, long current) {
        }
    }
}
