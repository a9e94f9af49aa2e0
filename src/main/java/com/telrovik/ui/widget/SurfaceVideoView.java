package com.telrovik.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.qd.recorder.VideoView;

/**
 * Plays a video file: start, pause and release, with the play state told to a listener and the
 * volume following the system's music volume.
 */
public class SurfaceVideoView extends VideoView {

	public interface PlayStateListener {
		void onPlayStateChanged(boolean isPlaying);
	}

	private PlayStateListener playStateListener;
	private String path;
	private boolean released;

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPlayStateListener(PlayStateListener listener) {
		playStateListener = listener;
	}

	@Override
	public void setVideoPath(String path) {
		this.path = path;
		// A new path clears released, so isReleased holds only from release until the next
		// setVideoPath or reopen.
		released = false;
		super.setVideoPath(path);
	}

	@Override
	public void start() {
		super.start();
		// The listener is optional; the state is reported only after the player call has returned.
		if (playStateListener != null) {
			playStateListener.onPlayStateChanged(true);
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (playStateListener != null) {
			playStateListener.onPlayStateChanged(false);
		}
	}

	public void release() {
		releasePlayer();
		released = true;
	}

	public boolean isReleased() {
		return released;
	}

	/** Opens the same video again after a release. */
	public void reopen() {
		// This uses the last path given, which is null if setVideoPath was never called.
		setVideoPath(path);
	}

	/** The volume as a share of the full music volume. */
	public static float getSystemVolume(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A zero maximum gives 0 rather than a division by zero; volume 6 of 15 gives 0.4.
		return max == 0 ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
	}

	public void setVolume(float volume) {
		if (getPlayer() != null) {
			getPlayer().setVolume(volume, volume);
		}
	}

	/** A volume key: the system's music volume moves, and the video follows it. */
	public void adjustVolume(Context context, KeyEvent event) {
		// Only the key-down moves the volume, so one press is one step. Any key other than volume
		// up lowers it.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Flags 0 change the volume without showing the system's volume panel.
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
		setVolume(getSystemVolume(context));
	}
}
