package cn.fenviren.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the scan screen: opens it on a preview surface and hands single preview frames
 * to the decoder.
 */
public class CameraManager {

	private static CameraManager instance;
	private Camera camera;

	private CameraManager() {
	}

	/**
	 * Must be called before get(), which answers null until then.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return instance;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() with no argument takes the first back-facing camera. An already open
			// camera is reused, and only the surface is set again.
			camera = Camera.open();
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			// Setting camera to null makes the next openDriver open the camera again.
			camera.release();
			camera = null;
		}
	}

	/** The next preview frame goes to handler as message what, with width, height and the YUV bytes. */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null) {
			// With no camera open, no frame is sent and the handler never hears back.
			return;
		}
		// One-shot: only the next frame is delivered, and each further frame must be asked for
		// again.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// The size is read when the frame arrives, so the decoder gets the size of this
				// very frame.
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}
}
