/*
 * Plays a recorded video in a 4:3 box as wide as the screen and lets the user post it with a
 * caption, either as a general share or as an entry to an activity. The video path comes from the
 * intent, and without it the screen closes at once. Playback loops: preparing starts it,
 * completion reopens it, and pause and resume remember whether it was playing. A location request
 * runs alongside; its result fills the address line and, if the box is ticked, the share fields.
 * Uploads go out with tag 0 or 1, and parsing the reply for either tag closes the screen with
 * RESULT_OK.
 */
package com.telrovik.ui.record;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.update.UserSession;
import cn.fenviren.ui.activity.BaseActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telrovik.ui.widget.SurfaceVideoView;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑和发布界面
 */

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, SurfaceVideoView.PlayStateListener {
    private SurfaceVideoView videoView; //视频播放控件
    private View playStatusView;
    private View loadingView;
    private String videoPath;//视频路径
    /**
     * Set only when onPause stopped a playing video, so onResume restarts playback only in that
     * case and leaves a video the user paused alone.
     */
    private boolean resumeOnReturn;

    private LocationClient locationClient;

    /**
     * Null until the first location message arrives; shareVideo then sends no address or
     * coordinates.
     */
    private BDLocation lastLocation;

    private TextView locationText;

    private EditText contentEdit;

    private CheckBox useLocationBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取视频的路径
        videoPath = getIntent().getStringExtra("path");
        //判断视频路径是否存在
        if (StringUtils.isEmpty(videoPath)) {
            finish();
        } else {
            setContentView(R.layout.activity_video_player);
            videoView = (SurfaceVideoView) findViewById(R.id.videoview);
            playStatusView = findViewById(R.id.play_status);
            loadingView = findViewById(R.id.loading);
            int width = DeviceUtils.getScreenWidth(this);//获取控件宽
            // Gives a 4:3 box, e.g. a width of 1080 gives a height of 810.
            int height = width * 3 / 4;//获取控件高
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));//设置播放控件的宽和高

            //设置播放视频的监听
            videoView.setOnPreparedListener(this);
            videoView.setOnPlayStateListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnClickListener(this);
            videoView.setOnInfoListener(this);
            videoView.setOnCompletionListener(this);

            //设置控件的高
            videoView.getLayoutParams().height = height;
            //设置视频路径
            videoView.setVideoPath(videoPath);
            ((TextView)findViewById(R.id.titleText)).setText("分享");
            LinearLayout llShared = (LinearLayout) findViewById(R.id.ll_shared);
            llShared.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing action means a general share, and "activity" means joining an
                    // activity, which also needs an actionid. Any other action value does nothing
                    // on tap.
                    if (TextUtils.isEmpty(getIntent().getStringExtra("action"))) {
                        shareVideo();
                    }else if(getIntent().getStringExtra("action").equals("activity")){
                    	if(getIntent().getLongExtra("actionid",-1)==-1){
                    		showToast("没有活动编号");
                    		return;
                    	}
                    	submitActivityJoin();
                    }

                }
            });

            // Must be assigned before startLocation, which configures and starts this shared
            // client.
            locationClient = ((YndstvApp) getApplication()).locationClient;
            startLocation();

            locationText = (TextView) findViewById(R.id.location);

            contentEdit = (EditText) findViewById(R.id.content);

            useLocationBox = (CheckBox) findViewById(R.id.cb_use_location);
        }
    }

    public void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 5000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        // Replaces the handler held by the application object, so location replies reach this
        // screen. What 100 carries a location in obj, and any other value shows the retry text.
        YndstvApp.getInstance().locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    lastLocation = (BDLocation) msg.obj;
                    locationText.setText(lastLocation.getAddrStr());
                } else {
                    locationText.setText("定位失败，点击重试");
                }
                // Stopping after the first reply, good or bad, ends the 5000 ms repeating scan.
                locationClient.stop();

            }
        };

        locationClient.start();
    }


    private void shareVideo() {
        String contentStr = "" + contentEdit.getText().toString();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("sharecontent", contentStr));
        params.add(new BasicNameValuePair("sharetype", "1"));
        if (lastLocation != null && useLocationBox.isChecked()) {
            params.add(new BasicNameValuePair("shareaddr", lastLocation.getAddrStr()));
            // Sent as "longitude,latitude", e.g. 102.7 and 25.0 become "102.7,25.0".
            params.add(new BasicNameValuePair("sharecoordinates", lastLocation.getLongitude() + "," + lastLocation.getLatitude()));
        }

        Map<String, File> files = new HashMap<String, File>();
        files.put("pic1", new File(videoPath));
        // The intent must carry imagePath, since new File throws on a null path.
        files.put("pic2", new File(getIntent().getStringExtra("imagePath")));

        // Tag 0 marks the reply as a share so that parseJsonWithTag can tell it apart.
        postWithFiles("share/add", params, 0, files);//SHARE 0
    }
    /**
     * 活动参与提交方法
     */
    private void submitActivityJoin(){
    	String contentStr = "" + contentEdit.getText().toString();
    	  List<NameValuePair> params = new ArrayList<NameValuePair>();
          params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
          params.add(new BasicNameValuePair("comment", contentStr));
          // The -1 default cannot reach here, because the click handler returns early when
          // actionid is -1.
          params.add(new BasicNameValuePair("activityid", ""+getIntent().getLongExtra("actionid", -1)));
          Map<String, File> files = new HashMap<String, File>();
          files.put("pic", new File(getIntent().getStringExtra("imagePath")));
          files.put("video", new File(videoPath));
          postWithFiles("activity/sharejoin", params, 1, files);
    }


    @Override
	public boolean parseJsonWithTag(String json, boolean cache,
			Object tag) {
		// Compares by reference, which works because Integer.valueOf returns cached instances for
		// small values such as 0 and 1.
		if (Integer.valueOf(0) == tag) {
			setResult(RESULT_OK);
			
		     finish();
		}else  if(Integer.valueOf(1) == tag){
			setResult(RESULT_OK);
		     finish();
		}
		// The base parsing still runs after finish has been requested.
		return super.parseJsonWithTag(json, cache, tag);
	}

    @Override
    public void onResume() {
        super.onResume();
        // videoView is null if onCreate finished early for a missing path.
        if (videoView != null && resumeOnReturn) {
            resumeOnReturn = false;
            // Reopens from the stored path if the player was released meanwhile, and otherwise
            // resumes where it stopped.
            if (videoView.isReleased()) {
                videoView.reopen();
            } else {
                videoView.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            resumeOnReturn = true;
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the player is released, so no late reply targets a closed
        // screen.
        YndstvApp.getInstance().stopLocation();
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }


    /**
     * {@inheritDoc}
     */
    public void onPrepared(MediaPlayer mp) {
        // Matches the player volume to the current system volume before the first start.
        videoView.setVolume(SurfaceVideoView.getSystemVolume(this));
        videoView.start();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 视频控制
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        // 调整音量
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The key still goes on to super, so the system volume changes too.
                videoView.adjustVolume(this, event);
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    public void onPlayStateChanged(boolean isPlaying) {
        // Shows the play overlay whenever playback is not running.
        playStatusView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!isFinishing()) {
            showToast("播放失败!");
        }
        // Closes the screen on any playback error; the toast is skipped if it is already closing.
        finish();
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoview:
                // Tapping the video toggles between pause and play.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            // Reopening the same path causes a new prepare, and onPrepared starts it again, which
            // makes playback loop.
            videoView.reopen();
        }
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
        /** The player just pushed the very first video frame for rendering */
        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        	if (DeviceUtils.hasJellyBean()) {
            	// Clears the background once the first frame is drawn, so it no longer covers the
            	// picture. Older versions use the deprecated setter.
            	videoView.setBackground(null);
            } else {
            	videoView.setBackgroundDrawable(null);
            }
            break;
        /**
         * MediaPlayer is temporarily pausing playback internally in order to
         * buffer more data.
         */
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            if (!isFinishing()) {
            	// Pauses while the player buffers, and the buffering-end case resumes it.
            	videoView.pause();
            }
            break;
        /**
         * MediaPlayer is resuming playback after filling buffers.
         */
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            if (!isFinishing()) {
                videoView.start();
            }
            break;
    }
    // Returns false for every info code.
    return false;
    }

}
