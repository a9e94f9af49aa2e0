/*
 * Shows the current user's group meetup and lets its leader approve or reject people who asked to
 * join. On create it starts a location fix, and the location handler always requests the meetup
 * with tag 0, with or without a fix. A parsed Tryst then fills the header fields and the member
 * list. The adapter's check callback opens an approve/reject dialog that posts the decision with
 * tag 1. pendingMeetjoinId and pendingStatus carry that decision across the asynchronous call, so
 * the tag-1 response can update the matching member and the join count locally.
 */
package cn.fenviren.ui.activity.tryst;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.mode.Member;
import cn.fenviren.mode.Tryst;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.enjoylife.ElCommentActivity;
import cn.fenviren.ui.adapter.MemberAdapter;
import cn.fenviren.ui.view.MyAlertDialog;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 约团管理---约团人或者盟主
 */
public class TrystMangerActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.tv_name)
    private TextView merchantNameView;
    @ViewInject(R.id.tv_address)
    private TextView addressView;
    @ViewInject(R.id.tv_telphone)
    private TextView telephoneView;
    @ViewInject(R.id.tv_discount)
    private TextView discountView;
    @ViewInject(R.id.tv_end_time)
    private TextView endTimeView;
    @ViewInject(R.id.tv_people_num)
    private TextView peopleNumView;
    @ViewInject(R.id.img_header)
    private ImageView headerImage;
    @ViewInject(R.id.img_merchant)
    private ImageView merchantImage;
    @ViewInject(R.id.self_name)
    private TextView selfNameView;
    @ViewInject(R.id.btn_code)
    private Button qrCodeButton;
    @ViewInject(R.id.comment)
    private TextView commentView;

    /**
     * Null until a non-empty tag-0 response is parsed; the approval handling and the button
     * handlers read it.
     */
    private Tryst tryst;
    private LocationClient locationClient;
    /**
     * Stays null when the fix fails, in which case requestMembers sends zero coordinates.
     */
    private BDLocation location;

    private MyAlertDialog dialog;
    private MemberAdapter memberAdapter;
    /**
     * The member and decision of the last check request, kept so the tag-1 response knows what to
     * apply.
     */
    private long pendingMeetjoinId;
    private int pendingStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_manger);
        ViewUtils.inject(this);

        hideRightButton();
        setTitleText("约团管理");

        // The LocationClient is shared through the application object, and so is the handler that
        // receives its results.
        locationClient = ((YndstvApp) getApplication()).locationClient;

        startLocation();
    }

    @Override
    protected void onDestroy() {
        // Location is stopped on the application, since the client is shared.
        YndstvApp.getInstance().stopLocation();
        super.onDestroy();
    }

    public void startLocation() {
        showProgressDialog();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // The scan interval is 5000 ms, but the handler stops the client after its first message,
        // so each start yields one result.
        int span = 5000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        // The handler is stored on the application, so it replaces whatever handler another screen
        // installed there; what 100 carries a BDLocation in obj, and any other value counts as a
        // failure.
        YndstvApp.getInstance().locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 100) {
                    location = (BDLocation) msg.obj;
                } else {
                    showToast("定位失败，请忽略列表中的距离");
                }

                // The meetup is requested in both branches, so the screen still loads without a
                // fix; only the distances lack a real position then.
                requestMembers();

                // Stopping here keeps the periodic scan from sending a new member request every
                // five seconds.
                locationClient.stop();
            }
        };

        locationClient.start();
    }

    private void showTrystInfo() {
        // An empty list replaces null because the adapter and the approval loop in
        // parseJsonWithTag both iterate it.
        if (tryst.getMeetjoinList() == null) {
            tryst.setMeetjoinList(new ArrayList<>());
        }
        memberAdapter = new MemberAdapter(this, tryst.getMeetjoinList());
        // Status 0 marks the current user as the leader.
        if (tryst.getStatus() == 0) {
            memberAdapter.setLeader(true);
        } else {
            memberAdapter.setLeader(false);
        }
        memberAdapter.setCheckListener(new MemberAdapter.OnMemberCheckListener() {
            @Override
            public void onCheck(final Member member) {
                // Kept in the field so the tag-1 response can dismiss it; a failed check leaves it
                // open.
                dialog = new MyAlertDialog(TrystMangerActivity.this);
                dialog.setTitle("审核");
                String needInfo = "用户名：" + member.getNickname() + "\n" + "\n" + "电话号码：" + member.getPhonenum();
                dialog.setMessage(needInfo);
                dialog.addCancelButton("拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mjstate 2 rejects the join request; the confirm button below sends 1 to
                        // approve it.
                        submitCheck(member.getMeetjoinid(), 2);
                    }
                });

                dialog.addConfirmButton("通过", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitCheck(member.getMeetjoinid(), 1);
                    }
                });
            }
        });

        listView.setAdapter(memberAdapter);

        merchantNameView.setText("餐馆名：" + tryst.getMerchantname());
        addressView.setText("地点：" + tryst.getMerchantadr());
        telephoneView.setText("盟主电话：" + tryst.getPhonenum());

        if (tryst.getPromotiontype() == 0) {
            // promotionrate is divided by 10.0 before formatting, e.g. 85 becomes 8.5 followed by
            // the discount unit.
            discountView.setText("优惠规则：约团专属优惠" + TimeUtils.formatAmount(tryst.getPromotionrate() / 10.0) + "折");
        } else {
            // Any other promotion type is shown as a spend-threshold coupon, with promotionfee as
            // the threshold and promotionamt as the coupon value.
            discountView.setText("优惠规则：满" + tryst.getPromotionfee() + "元送" + tryst.getPromotionamt() + "元优惠券");
        }

        // meetdate arrives as yyyyMMddHHmmss and is reformatted with separators for display.
        Date date = TimeUtils.parseDate(tryst.getMeetdate(), "yyyyMMddHHmmss");
        String meetDate = TimeUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        endTimeView.setText("约团时间：" + meetDate);

        // meetstate 1 means the meetup succeeded, and only here can the leader see the QR button.
        // States 2 to 5 show completed, expired or lost-slot text with the button hidden; any
        // other state is still open. In every state the title depends on whether the user is the
        // leader or an invitee.
        if (tryst.getMeetstate() == 1) {
            if (tryst.getStatus() == 0) {
                setTitleText("盟主令");
                qrCodeButton.setVisibility(View.VISIBLE);
            } else {
                setTitleText("邀请函");
                qrCodeButton.setVisibility(View.GONE);
            }
            peopleNumView.setText("约团需要" + tryst.getMeetrequirenum()
                    + "人，约团已经成功");
        } else if (tryst.getMeetstate() == 2) {
            if (tryst.getStatus() == 0) {
                setTitleText("盟主令");
            } else {
                setTitleText("邀请函");
            }
            peopleNumView.setText("本次约团已经完成");
            qrCodeButton.setVisibility(View.GONE);
        } else if (tryst.getMeetstate() == 3 || tryst.getMeetstate() == 4) {
            if (tryst.getStatus() == 0) {
                setTitleText("盟主令");
            } else {
                setTitleText("邀请函");
            }
            peopleNumView.setText("约团已过期");
            qrCodeButton.setVisibility(View.GONE);
        } else if (tryst.getMeetstate() == 5) {
            if (tryst.getStatus() == 0) {
                setTitleText("盟主令");
            } else {
                setTitleText("邀请函");
            }
            peopleNumView.setText("名额被抢，约团已失效");
            qrCodeButton.setVisibility(View.GONE);
        } else {
            // The remaining count is required minus joined, e.g. 5 required and 3 joined shows 2
            // missing.
            peopleNumView.setText("约团需要" + tryst.getMeetrequirenum()
                    + "人，还缺" + (tryst.getMeetrequirenum() - tryst.getMeetjoinnum()) + "人");
            qrCodeButton.setVisibility(View.GONE);
        }

        ImageLoader.displayImage(this, merchantImage, tryst.getMerchantpicurl());
        ImageLoader.displayImage(this, headerImage, tryst.getHeadimgurl());

        selfNameView.setText(tryst.getNickname());
    }

    /**
     * The pending fields are set before posting because the response callback receives only the
     * tag, not these arguments.
     */
    private void submitCheck(long meetjoinId, int status) {
        pendingMeetjoinId = meetjoinId;
        pendingStatus = status;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("meetjoinid", "" + meetjoinId));
        params.add(new BasicNameValuePair("mjstate", "" + status));
        // Tag 1 routes the reply to the approval branch of parseJsonWithTag.
        post("meet/check", params, 1);
    }

    public void requestMembers() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        if (location == null) {
            params.add(new BasicNameValuePair("longitude", "0"));
            params.add(new BasicNameValuePair("latitude", "0"));
        } else {
            params.add(new BasicNameValuePair("longitude", "" + location.getLongitude()));
            params.add(new BasicNameValuePair("latitude", "" + location.getLatitude()));
        }
        // Tag 0 routes the reply to the meetup-display branch, and a failure of it closes the
        // screen.
        post("meet/manage", params, 0);
    }

    @Override
    public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
        if (Integer.valueOf(0) == tag) {
            // An empty body means the user has no meetup, so the comment entry is hidden and the
            // list stays empty.
            if (TextUtils.isEmpty(json)) {
                showToast("您还没有约团信息");
                commentView.setVisibility(View.GONE);
            } else {
                tryst = JSON.parseObject(json, Tryst.class);
                showTrystInfo();
            }
        } else if (Integer.valueOf(1) == tag) {
            dialog.dismiss();
            showToast("操作成功");

            // 更改该member状态
            for (Member member: tryst.getMeetjoinList()) {
                // The first member whose meetjoinid matches gets the decided state, and the
                // adapter is refreshed afterwards.
                if (member.getMeetjoinid() == pendingMeetjoinId) {
                    member.setMjstate(pendingStatus);
                    break;
                }
            }
            memberAdapter.notifyDataSetChanged();
            // The join count goes up only after an approval (status 1); a rejection (2) adds none.
            if (pendingStatus == 1)
                tryst.setMeetjoinnum(tryst.getMeetjoinnum() + 1);

            // The header is recomputed locally rather than reloaded, e.g. 4 required and 3 joined,
            // then one approval gives 4 - 4 = 0: success text, and the leader sees the QR button.
            if (tryst.getMeetrequirenum() - tryst.getMeetjoinnum() == 0) {
                peopleNumView.setText("约团需要" + tryst.getMeetrequirenum()
                        + "人，约团已经成功");
                if (tryst.getStatus() == 0) {
                    setTitleText("盟主令");
                    qrCodeButton.setVisibility(View.VISIBLE);
                } else {
                    setTitleText("邀请函");
                    qrCodeButton.setVisibility(View.GONE);
                }
            } else {
                peopleNumView.setText("约团需要" + tryst.getMeetrequirenum()
                        + "人，还缺" + (tryst.getMeetrequirenum() - tryst.getMeetjoinnum()) + "人");
                qrCodeButton.setVisibility(View.GONE);
            }
        }
        // The base class still runs for every tag, after this class's handling.
        return super.parseJsonWithTag(json, cache, tag);
    }

    @Override
    public void onRequestFailed(Object tag, int errCode, String errMsg) {
        super.onRequestFailed(tag, errCode, errMsg);
        if (Integer.valueOf(0) == tag) {
            // Only a failed meetup load leaves the screen; a failed check keeps the review dialog
            // up.
            finish();
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);

        if (v.getId() == R.id.btn_code) {
            // The QR bitmap encodes a confirmation link ending in this meetup's id.
            Bitmap bitmap = TimeUtils.createQrCode("http://www.tryst.example/index.php?c=qrcode&a=meetconfirm&stype=0004&id="
                    + tryst.getMeetid());
            showQrDialog(bitmap);
        } else if (v.getId() == R.id.comment) {
            // The comment screen gets the post and list endpoints plus the meetup id as the
            // related id, so it needs no knowledge of meetups.
            Intent intent = new Intent(this, ElCommentActivity.class);
            intent.putExtra("requesturl", "meet/comment");
            intent.putExtra("requesturllist", "meet/commentList");
            intent.putExtra("relateid", "" + tryst.getMeetid());
            startActivity(intent);
        }
    }

    private void showQrDialog(Bitmap bitmap) {
        // This local dialog shadows the review-dialog field and closes through its own button.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_qr_code);

        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView imgQrcode = (ImageView) dialog.findViewById(R.id.img_qr_code);
        imgQrcode.setImageBitmap(bitmap);

        dialog.show();
    }
}
