/*
 * Shows one shared video entry of an activity, fetched by its join id. requestDetail posts with
 * tag 0. The reply is parsed into an ActShareJoin, and bindDetail fills in the avatar, name,
 * relative time, comment, like count and like state, then sets up the player and cover image. The
 * like button sends either a praise request (tag 1) or a cancel request (tag 2), depending on the
 * stored isPraise. Their replies update shareJoin's flag and count locally, without reparsing. The
 * comment button opens ElCommentActivity with the comment endpoints for this join. Playback pauses
 * in onPause and the player is released in onDestroy.
 */
package cn.fenviren.ui.activity.act;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenviren.R;
import cn.fenviren.update.ApiConfig;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserInfoDialog;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.ActShareJoin;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.enjoylife.ElCommentActivity;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qd.recorder.VideoView;
import com.qd.recorder.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActVedioDetailActivity extends BaseActivity {

    @ViewInject(R.id.play_status)
    private ImageView playStatusIcon;

    @ViewInject(R.id.record_preview)
    private VideoView videoView;

    @ViewInject(R.id.iv_cover)
    private ImageView coverView;

    @ViewInject(R.id.iv_header)
    private ImageView headerView;

    @ViewInject(R.id.name)
    private TextView nameView;

    @ViewInject(R.id.time)
    private TextView timeView;

    @ViewInject(R.id.content)
    private TextView contentView;

    @ViewInject(R.id.like_num)
    private TextView likeNumView;

    @ViewInject(R.id.act_title)
    private TextView titleView;

    @ViewInject(R.id.btn_like)
    private Button likeButton;


    private ActShareJoin shareJoin;

    private long joinId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_vedio_detail);
        ViewUtils.inject(this);
        hideRightButton();
        setTitleText("享生活详情");
        // -1 is the default for a missing extra. The screen closes and returns before any request
        // is sent.
        joinId = getIntent().getLongExtra("activityjoinid", -1);
        if (joinId == -1) {
            finish();
            return;
        }
        requestDetail();
    }

    private void bindDetail() {
        // A null result from parsing closes the screen instead of binding empty fields.
        if (shareJoin == null) {
            finish();
            return;
        }
        ImageLoader.displayImage(this, headerView, shareJoin.getHeadimgurl());
        nameView.setText(shareJoin.getNickname());
        // jointime is parsed with the pattern yyyyMMddHHmmss before it is turned into a relative
        // time.
        timeView.setText(TimeUtils.friendlyTime(shareJoin.getJointime(), "yyyyMMddHHmmss"));
        contentView.setText(TextUtils.isEmpty(shareJoin.getComment()) ? "没有添加内容" : shareJoin.getComment());

        likeNumView.setText(shareJoin.getPraisenum() + "个赞");

        // The title comes from the launching intent, not from the detail reply, and falls back to
        // "无标题" when it is empty.
        String activityTitle = getIntent().getStringExtra("activitytitle");

        titleView.setText(TextUtils.isEmpty(activityTitle) ? "无标题" : activityTitle);

        // 0 means not yet liked; any other value is shown as liked. The texts match the ones set
        // in the tag 1 and tag 2 branches of parseJsonWithTag.
        if (shareJoin.getIsPraise() == 0) {
            likeButton.setSelected(false);
            likeButton.setText("　赞");
        } else {
            likeButton.setSelected(true);
            likeButton.setText("赞了");
        }

        initPlayer();

        // Tapping the avatar opens a user dialog for the member who posted the entry.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog userInfoDialog = new UserInfoDialog(ActVedioDetailActivity.this, shareJoin.getMemberid());
                userInfoDialog.show();
            }
        });
    }

    private void initPlayer() {
        int w = DisplayUtils.getScreenWidth(this);
        // For example, a 1080px-wide screen at density 3 gives 60dp = 180px, so each side of the
        // preview is 900px.
        int h = w - DisplayUtils.dip2px(this, 60.0F);

        // square preview, 60dp narrower than the screen
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(h, h));
        // Tapping the video can only pause it. Playback restarts only through playStatusIcon.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pausePlay();
                }
            }
        });

        // The play icon comes back when the video ends, so the user can replay it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                playStatusIcon.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Playback starts by itself once the video is prepared, unless the screen is
                // closing. A zero width or height is reported as a failed load instead of being
                // played.
                if (!isFinishing()) {
                    if (videoView.getVideoWidth() == 0 || videoView.getVideoHeight() == 0) {
                        Toast.makeText(ActVedioDetailActivity.this, "导入视频失败", Toast.LENGTH_SHORT).show();
                    } else {
                        videoView.startPlay();
                        videoView.setLooping(false);
                    }
                }
            }
        });

        videoView.setOnPlayStateListener(new VideoView.OnPlayStateListener() {
            @Override
            public void onStateChanged(boolean isPlaying) {
                // The cover is hidden in both branches, so after the first state change it stays
                // hidden even when playback is paused.
                if (isPlaying) {
                    playStatusIcon.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                } else {
                    playStatusIcon.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.GONE);
                }
            }
        });

        playStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.startPlay();
            }
        });
        // The video address is the configured base URL joined directly to the relative videourl,
        // with no separator added.
        videoView.setVideoPath(ApiConfig.getInstance().getBaseUrl() + (shareJoin.getVideourl()));
        ImageLoader.displayImage(this, coverView, shareJoin.getPicurl());
    }

    private void requestDetail() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("activityjoinid", joinId + ""));
        // Tag 0 routes the reply to the detail branch of parseJsonWithTag.
        post("activity/sharejoinDetail", params, 0);
    }

    private void requestPraise() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("activityjoinid", joinId + ""));
        post("activity/sharejoinPraise", params, 1);
    }

    private void requestCancelPraise() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("activityjoinid", joinId + ""));
        post("activity/sharejoinPraiseCancel", params, 2);
    }

    @Override
    public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
        // An empty reply to the detail request is treated as a failure: a toast is shown and the
        // screen closes.
        if (Integer.valueOf(0) == tag) {
            if (TextUtils.isEmpty(json)) {
                showToast("请求图片详情失败，请重试");
                finish();
            } else {
                this.shareJoin = JSON.parseObject(json, ActShareJoin.class);
                bindDetail();
            }
        } else if (Integer.valueOf(1) == tag) {
            shareJoin.setIsPraise(1);
            shareJoin.setPraisenum(shareJoin.getPraisenum() + 1);
            likeButton.setSelected(true);
            likeButton.setText("赞了");
            likeNumView.setText(shareJoin.getPraisenum() + "个赞");
        } else if (Integer.valueOf(2) == tag) {
            // A cancel success lowers the local count by one and resets the button to its unliked
            // text.
            shareJoin.setIsPraise(0);
            shareJoin.setPraisenum(shareJoin.getPraisenum() - 1);
            likeButton.setSelected(false);
            likeButton.setText("　赞");
            likeNumView.setText(shareJoin.getPraisenum() + "个赞");
        }
        return super.parseJsonWithTag(json, cache, tag);
    }


    @Override
    public void onRequestFailed(Object tag, int errCode, String errMsg) {
        super.onRequestFailed(tag, errCode, errMsg);
        // Only a failed detail request closes the screen; failed praise or cancel requests leave
        // the current state shown.
        if (Integer.valueOf(0) == tag) {
            finish();
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        int vid = v.getId();
        switch (vid) {
            case R.id.btn_like:
                // shareJoin is null until the detail request returns
                if (shareJoin == null) {
                    break;
                }
                // The choice follows the locally stored flag, which the tag 1 and tag 2 replies
                // keep in step after each toggle.
                if (shareJoin.getIsPraise() == 0) {
                    requestPraise();
                } else {
                    requestCancelPraise();
                }
                break;
            case R.id.btn_comment:
                Intent intent = new Intent(this, ElCommentActivity.class);
                intent.putExtra("requesturl", "activity/pvcomment");
                intent.putExtra("requesturllist", "activity/pvcommentList");
                // The join id is sent as a string under "relateid", together with the post and
                // list endpoints that the comment screen uses.
                intent.putExtra("relateid", joinId + "");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy, while videoView is still in use.
        videoView.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This only pauses the video; nothing in onResume starts it again.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pausePlay();
        }
    }

}
