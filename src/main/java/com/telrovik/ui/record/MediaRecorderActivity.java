/*
 * Records video from the camera into a .mp4 named by the current time in the app's storage folder,
 * then hands it to the preview screen and finishes. The camera is opened in onResume and released
 * with any recorder in onPause, and surfaceCreated attaches it to the preview surface. A null
 * recorder field is the idle state that the button's listener reads to choose between
 * startRecording and stopRecording. Stopping saves a 240 by 240 .jpg thumbnail and passes on the
 * caller's action and actionid extras.
 */
package com.telrovik.ui.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.fenviren.R;
import cn.fenviren.util.FileUtils;

import com.qd.recorder.FFmpegPreviewActivity;
import com.telrovik.log.ErrorLogger;
import com.telrovik.service.AssertService;
import com.telrovik.ui.BaseRecordActivity;
import com.telrovik.util.BmpWriter;

import java.io.IOException;

/**
 * Records a video with the camera: the first press of the button starts, the second stops, and
 * the video with its thumbnail goes on to the preview, with the "action" and "actionid" extras.
 */
public class MediaRecorderActivity extends BaseRecordActivity implements SurfaceHolder.Callback {

	private Camera camera;
	private MediaRecorder recorder;
	private SurfaceHolder holder;
	private Button recordButton;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recorder);
		startService(new Intent(this, AssertService.class));
		holder = ((SurfaceView) findViewById(R.id.surface)).getHolder();
		holder.addCallback(this);
		recordButton = (Button) findViewById(R.id.btn_record);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// recorder becomes null again after stopRecording, after a failed start and in
				// onPause, so it serves as the recording flag.
				if (recorder == null) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
	}

	@Override
	protected void onPause() {
		// The recorder is released before the camera it was handed in startRecording; a recording
		// cut off here gets no stop call and never reaches the preview screen.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// camera is the one opened in onResume; an IOException here is only logged and the
			// screen shows no preview.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startRecording() {
		videoPath = FileUtils.getStorageDir(this) + System.currentTimeMillis() + ".mp4";
		// MediaRecorder can only use the camera after unlock; stopRecording locks it again for
		// this activity.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs its sources set before the output format, and the format before the
		// encoders and the output file, so these calls must keep this order.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(videoPath);
		recorder.setPreviewDisplay(holder.getSurface());
		// When prepare or start fails, the recorder is released and set to null, so the next press
		// tries a fresh start.
		try {
			recorder.prepare();
			recorder.start();
			recordButton.setText(R.string.stop_record);
		} catch (IOException e) {
			ErrorLogger.log(e);
			recorder.release();
			recorder = null;
			Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecording() {
		// stop comes before release so the MP4 is finished, and the camera is locked only once the
		// recorder no longer holds it.
		recorder.stop();
		recorder.release();
		recorder = null;
		camera.lock();
		// imagePath is passed on even when no thumbnail could be made, in which case nothing is
		// written at that path.
		String imagePath = FileUtils.getImageDir(this) + System.currentTimeMillis() + ".jpg";
		Bitmap thumbnail = getVideoThumbnail(videoPath, 240, 240);
		if (thumbnail != null) {
			BmpWriter.saveBitmap(thumbnail, imagePath);
		}
		Intent intent = new Intent(this, FFmpegPreviewActivity.class);
		// Because this activity finishes straight away, FORWARD_RESULT sends the preview screen's
		// result back to whoever started this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtra("path", videoPath);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("action", getIntent().getStringExtra("action"));
		// -1 is passed on when the caller gave no actionid.
		intent.putExtra("actionid", getIntent().getLongExtra("actionid", -1));
		startActivity(intent);
		finish();
	}

	/** A frame of the video, scaled to width by height, or null when the video has none. */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
		// A MINI_KIND frame is cropped and scaled to exactly width by height;
		// OPTIONS_RECYCLE_INPUT frees the larger frame once the thumbnail exists.
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
