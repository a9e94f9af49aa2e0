/*
 * Plays a just-recorded video from the "path" extra in a square TextureView and lets the user add
 * text and an optional Baidu location before uploading. The MediaPlayer is created in onCreate and
 * only prepared once the texture surface is available; taps on the video and the play button pause
 * and resume it, and onDestroy releases it. The "action" extra picks the upload path: no action
 * sends the video and "imagePath" image to share/add with tag 0, and "activity" sends them to
 * activity/sharejoin with tag 1. parseJsonWithTag closes the screen with RESULT_OK on either tag,
 * while back or the title's left view return to the recorder.
 */
package com.qd.recorder;

import com.telrovik.ui.record.MediaRecorderActivity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.update.UserSession;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FFmpegPreviewActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener, View.OnClickListener {

    private TextureView previewTexture;
    private String videoPath;
    private MediaPlayer mediaPlayer;
    private TextView titleLeftView;
    private ImageView playButton;
    private LocationClient locationClient;
    private BDLocation location;
    private TextView locationText;
    private EditText contentEdit;
    private CheckBox useLocationCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_preview);
        titleLeftView = (TextView) this.findViewById(R.id.titleLeft);
        titleLeftView.setOnClickListener(this);
        //这里获取屏幕宽度，用来设置播放预览的view的大小
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        previewTexture = (TextureView) findViewById(R.id.preview_video);
        RelativeLayout preview_video_parent = (RelativeLayout) findViewById(R.id.preview_video_parent);
        //设置宽高为屏幕宽度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) preview_video_parent.getLayoutParams();
        // Width and height both take the screen width, so on a 1080-pixel-wide screen the preview
        // box is 1080 by 1080.
        layoutParams.width = displaymetrics.widthPixels;
        layoutParams.height = displaymetrics.widthPixels;
        preview_video_parent.setLayoutParams(layoutParams);
        //设置播放预览的view的surface监听和点击事件
        previewTexture.setSurfaceTextureListener(this);
        previewTexture.setOnClickListener(this);
        videoPath = getIntent().getStringExtra("path");
        playButton = (ImageView) findViewById(R.id.previre_play);
        playButton.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        //设置播放完成的监听事件
        mediaPlayer.setOnCompletionListener(this);
        // The client is owned by the application object; this screen only configures, starts and
        // stops it.
        locationClient = ((YndstvApp) getApplication()).locationClient;
        locationText = (TextView) findViewById(R.id.location);
        useLocationCheck = (CheckBox) findViewById(R.id.cb_use_location);
        contentEdit = (EditText) findViewById(R.id.content);

        LinearLayout ll_shared = (LinearLayout) findViewById(R.id.ll_shared);
        ll_shared.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty action or "activity" leads to an upload; any other action value
                // makes the tap do nothing.
                if (TextUtils.isEmpty(getIntent().getStringExtra("action"))) {
                    submitShare();
                } else if (getIntent().getStringExtra("action").equals("activity")) {
                    // A missing "actionid" extra reads as -1, which blocks the join upload and
                    // shows a toast instead.
                    if (getIntent().getLongExtra("actionid", -1) == -1) {
                        showToast("没有活动编号");
                    } else {
                        submitActivityJoin();
                    }
                }
            }
        });

        startLocation();
    }

    public void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Requests a fix every 5000 ms, but the handler below stops the client after the first
        // result, so at most one result is shown per start.
        int span = 5000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        locationClient.setLocOption(option);
        //设置全局的handler
        YndstvApp.getInstance().locationHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A what of 100 is treated as a successful fix; any other value shows the failure
                // text, and the client stops in both cases.
                if (msg.what == 100) {
                    location = (BDLocation) msg.obj;
                    locationText.setText(location.getAddrStr());
                } else {
                    locationText.setText("定位失败，点击重试");
                }
                locationClient.stop();
            }
        };
        locationClient.start();
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        // A tap on the location label starts a new request only while no fix has been stored, so a
        // successful fix is never refreshed here.
        if (v.getId() == R.id.location) {
            if (location == null) {
                startLocation();
            }
        }
    }

    private void submitShare() {

        String contentStr = "";
        contentStr += contentEdit.getText().toString();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("sharecontent", contentStr));
        params.add(new BasicNameValuePair("sharetype", "1"));
        // Address and coordinates are sent only when a fix exists and the checkbox is ticked; the
        // coordinate string is longitude first, e.g. "102.7,25.0".
        if (location != null) {
            if (useLocationCheck.isChecked()) {
                params.add(new BasicNameValuePair("shareaddr", location.getAddrStr()));
                params.add(new BasicNameValuePair("sharecoordinates", location.getLongitude() + "," + location.getLatitude()));
            }
        }

        final Map<String, File> files = new HashMap<String, File>();
        // Here the video goes under "pic1" and the image under "pic2", while the join upload uses
        // "video" and "pic".
        files.put("pic1", new File(videoPath));
        files.put("pic2", new File(getIntent().getStringExtra("imagePath")));
        postWithFiles("share/add", params, 0, files);
    }

    private void submitActivityJoin() {

        String contentStr = "";
        contentStr += contentEdit.getText().toString();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("comment", contentStr));
        // The caller has already rejected -1, so this is a real activity id turned into text.
        params.add(new BasicNameValuePair("activityid", "" + getIntent().getLongExtra("actionid", -1)));

        final Map<String, File> files = new HashMap<String, File>();
        files.put("pic", new File(getIntent().getStringExtra("imagePath")));
        files.put("video", new File(videoPath));
        postWithFiles("activity/sharejoin", params, 1, files);
    }

    @Override
    public boolean parseJsonWithTag(String json, boolean isFromCache, Object tag) {

        // Tags 0 and 1 match the values passed by submitShare and submitActivityJoin; after
        // finishing, the base parser still runs on the same response.
        if (Integer.valueOf(0) == tag) {
            setResult(RESULT_OK);
            finish();
        } else if (Integer.valueOf(1) == tag) {
            setResult(RESULT_OK);
            finish();
        }

        return super.parseJsonWithTag(json, isFromCache, tag);
    }

    @Override
    protected void onStop() {
        // Pauses only a playing video, so a video the user had already paused keeps its state.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // shown, so that a tap resumes the paused video on return
            playButton.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    private void preparePlayer(Surface surface) {
        try {
            // Reset comes first so a second available surface can load the same file again without
            // a state error.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            // Prepares synchronously; any failure in these steps shows the toast and leaves the
            // player unprepared, so later start calls have nothing valid to play.
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
        } catch (Exception e) {
            showToast("无法播放视频");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        // Each new surface texture gets a new Surface and a full re-preparation of the player.
        preparePlayer(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleLeft:
                openRecorder();
                break;
            case R.id.preview_video://这里通过判断mediaPlayer是否是正在播放，来暂停播放
                // A tap on the video only pauses; resuming goes through the play button.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.previre_play://点击播放按钮进行开始播放
                // Calls start only when not already playing, and hides the button either way.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                playButton.setVisibility(View.GONE);
                break;
        }
    }

    private void openRecorder() {
        // The player is stopped before leaving so playback does not continue behind the recorder.
        mediaPlayer.stop();
        Intent i = new Intent(this, MediaRecorderActivity.class);
        startActivity(i);
        // Finishing here means the recorder replaces this preview instead of sitting under it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the title's left view and opens the recorder rather than just closing
        // this screen.
        openRecorder();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Shows the play button again so the user can restart playback.
        playButton.setVisibility(View.VISIBLE);
    }
}
