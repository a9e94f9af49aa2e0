/*
 * Drives barcode scanning between the main thread and a decode thread. Camera frames go to
 * decodeHandler, which decodes them on the worker thread and posts decode_succeeded or
 * decode_failed back to this handler. A failure asks for the next single frame, while a success
 * hands the result to the activity and asks for no more. Only restart_preview starts the loop
 * again, and quitSynchronously stops the worker and drops pending results.
 */
package cn.fenviren.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.fenviren.R;
import cn.fenviren.ui.activity.MipcaActivityCapture;
import cn.fenviren.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan: preview frames are decoded one at a time on a worker thread until one holds a
 * code, which goes to the activity; restart_preview starts again.
 */
public class CaptureActivityHandler extends Handler {

	private final MipcaActivityCapture activity;
	/**
	 * Worker thread whose looper runs decodeHandler, which keeps decoding off the main thread.
	 */
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null) {
			// Only the hints that are given are set; with neither, the reader uses its defaults.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		// The thread must be started before its looper is taken on the next line.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		// Asks for the first frame as soon as the handler exists, so the scan begins without any
		// message.
		restartPreview();
	}

	private void decode(byte[] data, int width, int height) {
		try {
			// The whole frame is used, from 0,0 at full width and height, and it is not mirrored.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
			// Posting through this handler moves the result from the worker to the thread that
			// created the handler.
			obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} catch (ReaderException e) {
			obtainMessage(R.id.decode_failed).sendToTarget();
		} finally {
			// Reset after every attempt, so state from one frame does not carry over to the next.
			reader.reset();
		}
	}

	private void restartPreview() {
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == R.id.restart_preview) {
			restartPreview();
		} else if (msg.what == R.id.decode_succeeded) {
			// No new frame is requested here, so scanning pauses until restart_preview.
			activity.handleDecode((Result) msg.obj, null);
		} else if (msg.what == R.id.decode_failed) {
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	public void quitSynchronously() {
		decodeThread.quit();
		try {
			// Waits at most half a second for a decode in progress to end.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// A decode that ended during the wait may have posted a result; removing it keeps it from
		// reaching a closing activity.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}
}
