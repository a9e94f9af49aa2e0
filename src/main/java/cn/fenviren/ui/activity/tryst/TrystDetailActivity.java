/*
 * Shows one group meetup, identified by the "meetid" intent extra, and lets the user join it,
 * report it, comment on it, play its voice note and share it. onCreate starts a location fix and
 * the comment-list request together. The location handler, whether it receives a fix or a failure,
 * then posts the detail request with the coordinates, so fillDetail only runs after location has
 * settled. Every network call goes through the inherited post with an integer tag from 0 to 3, and
 * parseJsonWithTag dispatches each response by that tag. The tryst field stays null until the tag
 * 0 response arrives, yet the join and comment click handlers read it.
 */
package cn.fenviren.ui.activity.tryst;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.update.ApiConfig;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.ShareUtils;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.MyComment;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.mode.Tryst;
import cn.fenviren.ui.adapter.CommentAdapter;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.enjoylife.ElCommentActivity;
import cn.fenviren.ui.view.MyAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrystDetailActivity extends BaseActivity {

    /**
     * Id from the intent; -1 is the sentinel for an absent extra and makes onCreate finish at
     * once.
     */
    private long meetId;
    /**
     * Parsed detail response; null until the tag 0 request succeeds.
     */
    private Tryst tryst;
    @ViewInject(R.id.name)
    private TextView nameText;
    @ViewInject(R.id.distance)
    private TextView distanceText;
    @ViewInject(R.id.merchant_name)
    private TextView merchantNameText;
    @ViewInject(R.id.time)
    private TextView timeText;
    @ViewInject(R.id.fee)
    private TextView feeText;
    @ViewInject(R.id.description)
    private TextView descText;
    @ViewInject(R.id.require_num)
    private TextView requireNumText;
    @ViewInject(R.id.missing_num)
    private TextView missingNumText;
    @ViewInject(R.id.second)
    private TextView secondText;
    @ViewInject(R.id.iv_sound)
    private ImageView soundIcon;
    @ViewInject(R.id.img_header)
    private ImageView headerImg;
    @ViewInject(R.id.img)
    private ImageView merchantPic;
    @ViewInject(R.id.sex)
    private ImageView sexIcon;
    @ViewInject(R.id.btn_enjoy)
    private Button enjoyButton;
    /**
     * Frame animation taken from soundIcon's drawable in playSound and stopped by the completion
     * listener.
     */
    private AnimationDrawable soundAnimation;
    /**
     * Remaining whole seconds shown during playback, counted down by the worker thread started in
     * playSound.
     */
    private int playSeconds = 0;
    /**
     * Created in preparePlayer only when a sound url exists, and set back to null if preparation
     * throws IOException; the play click checks for that null.
     */
    private MediaPlayer mediaPlayer;
    @ViewInject(R.id.discuss_vic_play)
    private LinearLayout soundLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    private CommentAdapter commentAdapter;
    /**
     * Last comment page parsed from the tag 2 response.
     */
    private RequestListData<MyComment> commentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_detail);
        ViewUtils.inject(this);
        setRightIcon(R.drawable.share_tryst);
        setTitleText("约团详情");
        // The -1 default matches the sentinel check below.
        meetId = getIntent().getLongExtra("meetid", -1);
        if (meetId == -1) {
            finish();
        } else {
            // Uses the application's shared client, which startLocation then configures.
            locationClient = ((YndstvApp) getApplication()).locationClient;
            startLocation();
            // Comments do not depend on location, so they are requested at once rather than after
            // the fix.
            loadComments();
        }
    }

    private LocationClient locationClient;
    private BDLocation location;

    /**
     * Configures high-accuracy scanning every 5000 ms in bd09ll coordinates with address lookup,
     * then installs a handler that treats message what 100 as a fix and any other message as a
     * failure. In both cases it requests the detail and then stops the client.
     */
    public void startLocation() {
        showProgressDialog();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 5000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        // Assigning the application's locationHandler field routes location results delivered
        // through it to this screen.
        YndstvApp.getInstance().locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    location = (BDLocation) msg.obj;
                } else {
                    showToast("定位失败，请忽略列表中的距离");
                }
                // The detail is requested in both branches, so a failed fix still loads the page,
                // with location left null.
                requestDetail();
                locationClient.stop();
            }
        };
        locationClient.start();
    }

    /**
     * Binds the parsed tryst to the views; it needs tryst to be non-null and is called only from
     * the tag 0 response.
     */
    private void fillDetail() {
        nameText.setText(tryst.getNickname());
        merchantNameText.setText("名称：" + tryst.getMerchantname());
        Date date = TimeUtils.parseDate(tryst.getMeetdate(), "yyyyMMddHHmmss");
        timeText.setText("时间：" + TimeUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
        descText.setText("说明：" + tryst.getMeetdesc());
        // Sex 0 shows the male icon; any other value shows the female one.
        if (tryst.getSex() == 0) {
            sexIcon.setImageResource(R.drawable.male);
        } else {
            sexIcon.setImageResource(R.drawable.female);
        }
        distanceText.setText("距离" + TimeUtils.formatDistance(tryst.getDistance()));
        String feeStr = "人均消费 ￥" + TimeUtils.formatAmount(tryst.getMeetfee());
        // Fee types 0, 1 and 2 each append a suffix; any other value shows the amount alone.
        if (tryst.getMeetfeetype() == 0) {
            feeStr += "(AA制)";
        } else if (tryst.getMeetfeetype() == 1) {
            feeStr += "(我请客)";
        } else if (tryst.getMeetfeetype() == 2) {
            feeStr += "(求请客)";
        }
        feeText.setText(feeStr);
        requireNumText.setText("约团需要" + tryst.getMeetrequirenum() + "人");
        // The count is a plain difference: for example, a requirenum of 6 and a joinnum of 4 shows
        // 2.
        missingNumText.setText("还缺" + (tryst.getMeetrequirenum() - tryst.getMeetjoinnum()) + "人");
        ImageLoader.displayImage(this, headerImg, tryst.getHeadimgurl());
        ImageLoader.displayImage(this, merchantPic, tryst.getMerchantpicurl());
        // Without a sound url the voice row is hidden and mediaPlayer stays null.
        if (!TextUtils.isEmpty(tryst.getMeetsoundurl())) {
            preparePlayer();
        } else {
            soundLayout.setVisibility(View.GONE);
        }
        // Meetstate 5 overrides every status. Status 1 with meetstate 0, and status values outside
        // 0 to 4, leave the button enabled with its layout text.
        if (tryst.getMeetstate() == 5) {//约团失效
            enjoyButton.setEnabled(false);
            enjoyButton.setText("名额被抢，约团已失效");
        } else {
            // Status 0 always disables the button; only the text depends on whether meetstate is
            // 0.
            if (tryst.getStatus() == 0) {
                enjoyButton.setEnabled(false);
                if (tryst.getMeetstate() == 0) {
                    enjoyButton.setText("请盟主耐心等待");
                } else
                    enjoyButton.setText("您的约团已经成功");
            } else if (tryst.getStatus() == 1) {//可以报名参加
                if (tryst.getMeetstate() != 0) {//关闭报名
                    enjoyButton.setEnabled(false);
                    enjoyButton.setText("您来得太晚了");
                }
            } else if (tryst.getStatus() == 2) {//审核中
                enjoyButton.setEnabled(false);
                enjoyButton.setText("盟主正在审核");
            } else if (tryst.getStatus() == 3) {//盟主审核通过
                enjoyButton.setEnabled(false);
                enjoyButton.setText("盟主审核通过");
            } else if (tryst.getStatus() == 4) {
                enjoyButton.setEnabled(false);
                enjoyButton.setText("盟主拒绝了您的申请");
            }
        }
    }

    /**
     * MediaPlayer.prepare is synchronous, so this call blocks until the remote stream at the base
     * url plus the sound path is ready. The duration in milliseconds is then shown as whole
     * seconds, so 7800 ms shows "7s".
     */
    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(ApiConfig.getInstance().getBaseUrl() + tryst.getMeetsoundurl());
            mediaPlayer.prepare();
            secondText.setText(mediaPlayer.getDuration() / 1000 + "s");
            // On completion, the animation stops, the icon returns to its static frame and the
            // label resets to the full duration, ready for the next play.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    soundAnimation.stop();
                    soundIcon.setImageResource(R.drawable.ic_sound_03);
                    secondText.setText(mediaPlayer.getDuration() / 1000 + "s");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
    }

    /**
     * A null list becomes an empty one, and a fresh adapter is set on every call, so a reload
     * after commenting rebuilds the whole list.
     */
    private void showComments(List<MyComment> comments) {
        List list = comments == null ? new ArrayList<>() : comments;
        commentAdapter = new CommentAdapter(this, list);
        listView.setAdapter(commentAdapter);
    }

    /**
     * Tag 0 request; its coordinates come from the fix stored by the location handler.
     */
    private void requestDetail() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("meetid", "" + meetId));
        // With no location fix, coordinates are sent as 0,0, so the server's distance value is
        // meaningless. The toast in startLocation asks the user to ignore it.
        if (location == null) {
            params.add(new BasicNameValuePair("longitude", "0"));
            params.add(new BasicNameValuePair("latitude", "0"));
        } else {
            params.add(new BasicNameValuePair("longitude", "" + location.getLongitude()));
            params.add(new BasicNameValuePair("latitude", "" + location.getLatitude()));
        }
        post("meet/detail", params, 0);
    }

    /**
     * Tag 1 request; a successful response disables the join button.
     */
    private void takePart() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("meetid", "" + meetId));
        post("meet/take", params, 1);
    }

    /**
     * Tag 2 request keyed by relateid; unlike the other calls, it uses the post overload with a
     * trailing false.
     */
    private void loadComments() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("relateid", "" + meetId));
        post("meet/commentList", params, 2, false);
    }

    /**
     * The report dialog passes informtype 0 for violence, 1 for tort and 2 for other; informscene
     * is fixed at 0 and the response comes back as tag 3.
     */
    private void inform(int informtype) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("informtype", "" + informtype));
        params.add(new BasicNameValuePair("relateid", "" + meetId));
        params.add(new BasicNameValuePair("informscene", "0"));
        post("member/inform", params, 3);
    }

    /**
     * Tags are compared by reference. Integer.valueOf caches the values -128 to 127, so a tag
     * autoboxed from the same small int is the same instance and matches.
     */
    @Override
    public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
        if (Integer.valueOf(0) == tag) {
            // An empty detail body closes the screen, since there is nothing to show.
            if (TextUtils.isEmpty(json)) {
                showToast("返回有误");
                finish();
            } else {
                tryst = JSON.parseObject(json, Tryst.class);
                fillDetail();
            }
        } else if (Integer.valueOf(1) == tag) {
            showToast("参与成功，等待盟主审核");
            enjoyButton.setEnabled(false);
        } else if (Integer.valueOf(2) == tag) {
            // An empty body, or a page with null or empty rows, shows the list_tip view; otherwise
            // the tip is hidden and the rows are shown.
            if (TextUtils.isEmpty(json)) {
                TextView tv = (TextView) findViewById(R.id.list_tip);
                tv.setVisibility(View.VISIBLE);
            } else {
                commentPage = JSON.parseObject(json, new TypeReference<RequestListData<MyComment>>() {
                });
                if (commentPage != null && commentPage.getRows() != null && commentPage.getRows().size() != 0) {
                    ((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
                    showComments(commentPage.getRows());
                } else {
                    TextView tv = (TextView) findViewById(R.id.list_tip);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        } else if (Integer.valueOf(3) == tag) {
            showToast("举报成功");
            if (reportDialog != null)
                reportDialog.dismiss();
        }
        // For every tag, the result comes from the superclass after the local handling.
        return super.parseJsonWithTag(json, cache, tag);
    }

    /**
     * Only a failed detail request (tag 0) closes the screen; failed join, comment and report
     * requests leave it open after the superclass handles them.
     */
    @Override
    public void onRequestFailed(Object tag, int errCode, String errMsg) {
        super.onRequestFailed(tag, errCode, errMsg);
        if (Integer.valueOf(0) == tag) {
            finish();
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        int vid = v.getId();
        MyAlertDialog exitDialog;
        switch (vid) {
            case R.id.btn_enjoy:
                // Only status 1 builds the confirmation, whose confirm button calls takePart and
                // then dismisses it.
                if (tryst.getStatus() == 1) {
                    exitDialog = new MyAlertDialog(this);
                    exitDialog.setMessage("报名后无法撤销，是否参与？");
                    exitDialog.addCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    });
                    exitDialog.addConfirmButton("参与", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            takePart();
                            exitDialog.dismiss();
                        }
                    });
                }
                break;
            // Opens the comment screen with request code 100 and the post and list endpoints;
            // onActivityResult reloads the comments when it returns.
            case R.id.comment:
                Intent intent = new Intent(this, ElCommentActivity.class);
                intent.putExtra("requesturl", "meet/comment");
                intent.putExtra("requesturllist", "meet/commentList");
                intent.putExtra("relateid", "" + tryst.getMeetid());
                startActivityForResult(intent, 100);
                break;
            case R.id.report:
                showReportDialog();
                break;
            // Plays only if preparePlayer succeeded.
            case R.id.discuss_vic_play:
                if (mediaPlayer != null) {
                    playSound();
                }
                break;
            case R.id.ib_right:
                if (tryst == null) { // the detail has not arrived yet
                    break;
                }
                ShareUtils.share(this, false, null, 2, tryst.getMeetid(), "约团", "#约团#" + tryst.getMerchantname() + "#" + tryst.getMeetdesc(), tryst.getMerchantpicurl());
                break;
            default:
                break;
        }
    }

    /**
     * Taps are ignored while audio is playing. Otherwise it swaps in the animated drawable, and
     * calls stop before start so the animation restarts from its first frame. A thread then counts
     * down once per second, so a 7-second clip shows 6s, 5s and so on down to 0s.
     */
    private void playSound() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                soundIcon.setImageResource(R.drawable.sound_play);
                soundAnimation = (AnimationDrawable) soundIcon.getDrawable();
                soundAnimation.stop();
                soundAnimation.start();
                mediaPlayer.start();
                //计时器初始化
                playSeconds = mediaPlayer.getDuration() / 1000;
                //每秒刷新剩余秒数
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        while (playSeconds > 0) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            playSeconds -= 1;
                            // Views may only be touched on the main thread, so each label update
                            // is posted through mainHandler rather than set from the worker.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    secondText.setText(playSeconds + "s");
                                }
                            });
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Created during construction on the main thread, so it binds to the main looper. Its callback
     * consumes every message without acting on it, and the handler serves only as a target for
     * post.
     */
    Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    /**
     * Kept as a field so the tag 3 response can dismiss it after a successful report.
     */
    private Dialog reportDialog;

    /**
     * Builds a new dialog on each call, wires the three report types and cancel, then shows it.
     */
    private void showReportDialog() {
        reportDialog = new Dialog(this, R.style.MyDialog);
        reportDialog.setContentView(R.layout.dialog_report);

        Button btnOther = (Button) reportDialog.findViewById(R.id.btn_other);
        Button btnTort = (Button) reportDialog.findViewById(R.id.btn_tort);
        Button btnViolence = (Button) reportDialog.findViewById(R.id.btn_violence);
        Button btnCancel = (Button) reportDialog.findViewById(R.id.btn_cancel);
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inform(2);
            }
        });
        btnTort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inform(1);
            }
        });
        btnViolence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inform(0);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });

        // Window attributes are applied after show(), stretching the dialog to the display width
        // and anchoring it to the bottom edge with no offset.
        reportDialog.show();
        //get our phone width
        Window wm = reportDialog.getWindow();
        Display display = wm.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = reportDialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x;
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        reportDialog.getWindow().setAttributes(lp);
    }

    /**
     * Stops location updates through the application and releases the player, if one was created,
     * before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        YndstvApp.getInstance().stopLocation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is 0, so any other result code, including RESULT_OK (-1), triggers the
        // refresh.
        if (resultCode != 0) {
            switch (requestCode) {
                case 100: {//信息评论
                    loadComments();
                    break;
                }
            }
        }
    }
}
