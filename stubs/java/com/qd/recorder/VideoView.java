// Stand-in for the recorder SDK's VideoView: Android's VideoView, with the play state told to a
// listener and the player's looping and video size at hand once prepared.
package com.qd.recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    private MediaPlayer player;
    private MediaPlayer.OnPreparedListener preparedListener;
    private OnPlayStateListener playStateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        playStateListener = listener;
    }

    public void startPlay() {
        start();
        if (playStateListener != null) {
            playStateListener.onStateChanged(true);
        }
    }

    public void pausePlay() {
        pause();
        if (playStateListener != null) {
            playStateListener.onStateChanged(false);
        }
    }

    public void releasePlayer() {
        stopPlayback();
        player = null;
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** The player once the video is prepared, else null. */
    protected MediaPlayer getPlayer() {
        return player;
    }

    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }
}
