/*
 * Loads themes once in the background when the service starts, then stops itself. onCreate sets
 * the static running flag and hands run() to a new thread. That thread picks a "Theme" cache
 * folder, calls ThemeLoader.loadThemes, logs any failure, then clears the flag and stops the
 * service.
 */
package com.telrovik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.telrovik.log.ErrorLogger;
import com.telrovik.ui.record.util.ThemeLoader;
import com.yixia.camera.util.DeviceUtils;

import java.io.File;

public class AssertService extends Service implements Runnable {
    /**
     * Volatile because the worker thread writes this flag and other threads read it through
     * isRunning().
     */
    private static volatile boolean running;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the thread starts, so isRunning() is already true while loading is pending.
        running = true;
        // 放到一线程里面进行操作
        new Thread(this).start();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void run() {
        try {
            File mThemeCacheDir;
            // Uses the external cache only when storage is mounted and not reported removed;
            // otherwise it falls back to internal app cache.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && !isStorageRemoved())
                mThemeCacheDir = new File(getExternalCacheDir(), "Theme");
            else
                mThemeCacheDir = new File(getCacheDir(), "Theme");
            ThemeLoader.loadThemes(getApplication(), mThemeCacheDir);
        } catch (OutOfMemoryError ome) {
            ErrorLogger.log(ome);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // Reached after success or any logged Exception or OutOfMemoryError, so the flag is always
        // cleared.
        running = false;
        stopSelf();
    }

    /**
     * 判断是否在运行中
     * 
     * @return boolean
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * On Gingerbread and later, storage counts as removed only if it is removable and also in the
     * MEDIA_REMOVED state.
     */
    public static boolean isStorageRemoved() {
        if (DeviceUtils.hasGingerbread())
            return Environment.isExternalStorageRemovable() && Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
        else
            return Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }
}
