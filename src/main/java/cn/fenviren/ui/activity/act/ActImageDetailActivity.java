/*
 * Shows one shared picture entry of an activity, with the poster's avatar, name, time, text and
 * like count, and lets the user like, unlike or open comments on it. The entry id comes from the
 * intent; the detail is fetched with tag 0, and the like and unlike requests use tags 1 and 2.
 * shareJoin holds the fetched entry and is updated locally after each like response so the button
 * and count change without reloading. Failing or empty detail responses close the screen.
 */
package cn.fenviren.ui.activity.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity - 图片详情
 * 
 */
public class ActImageDetailActivity extends BaseActivity {

	/** 头像 */
	@ViewInject(R.id.iv_header)
	private ImageView headerImage;
	/** 分享图片 */
	@ViewInject(R.id.iv_share_img)
	private ImageView shareImage;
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

	/** 分享参与id */
	private long activityJoinId;
	// 详情
	private ActShareJoin shareJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_image_detail);
		ViewUtils.inject(this);
		hideRightButton();
		setTitleText("图片详情");

		// The id is sent with the user's phone number in the detail, like and unlike requests
		// alike.
		activityJoinId = getIntent().getLongExtra("activityjoinid", -1);
		if (activityJoinId == -1) {
			finish();
		} else {
			loadDetail();
		}
	}

	/**
	 * A null parse result closes the screen instead of filling the views.
	 */
	private void showDetail() {
		if (shareJoin == null) {
			finish();
		} else {
			ImageLoader.displayImage(this, headerImage, shareJoin.getHeadimgurl());
			ImageLoader.displayImage(this, shareImage, shareJoin.getPicurl());
			nameView.setText(shareJoin.getNickname());
			if (!TextUtils.isEmpty(shareJoin.getJointime())) {
				// The join time is read with the pattern yyyyMMddHHmmss; an empty time leaves the
				// time view as laid out.
				timeView.setText(TimeUtils.friendlyTime(shareJoin.getJointime(), "yyyyMMddHHmmss"));
			}
			contentView.setText(TextUtils.isEmpty(shareJoin.getComment()) ? "没有添加内容" : shareJoin.getComment());
			likeNumView.setText(shareJoin.getPraisenum() + "个赞");
			// The title comes from the launching intent, not from the fetched entry, and falls
			// back to "no title" (无标题).
			String activityTitle = getIntent().getStringExtra("activitytitle");
			titleView.setText(TextUtils.isEmpty(activityTitle) ? "无标题" : activityTitle);

			// 0 means not yet liked; the unliked label is padded with a full-width space so both
			// labels are two characters long.
			if (shareJoin.getIsPraise() == 0) {
				likeButton.setSelected(false);
				likeButton.setText("\u3000赞");
			} else {
				likeButton.setSelected(true);
				likeButton.setText("赞了");
			}

			// The listener is set only after the detail arrives, since it reads the member id from
			// shareJoin.
			headerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoDialog userInfoDialog = new UserInfoDialog(ActImageDetailActivity.this, shareJoin.getMemberid());
					userInfoDialog.show();
				}
			});
		}
	}

	/**
	 * 详情
	 */
	private void loadDetail() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the phone number so the response can report this user's like state.
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("activityjoinid", activityJoinId + ""));
		post("activity/sharejoinDetail", params, 0);
	}

	/**
	 * 赞
	 */
	private void praise() {
		// Result handled under tag 1, which marks the entry liked and adds one to the count.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("activityjoinid", activityJoinId + ""));
		post("activity/sharejoinPraise", params, 1);
	}

	/**
	 * 取消赞
	 */
	private void cancelPraise() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("activityjoinid", activityJoinId + ""));
		post("activity/sharejoinPraiseCancel", params, 2);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		// Tags are matched by reference against cached boxed integers.
		if (Integer.valueOf(0) == tag) {
			if (TextUtils.isEmpty(json)) {
				showToast("请求图片详情失败，请重试");
				finish();
			} else {
				shareJoin = JSON.parseObject(json, ActShareJoin.class);
				showDetail();
			}
		} else if (Integer.valueOf(1) == tag) {
			// The count is changed locally rather than reloaded: 5 likes become 6 here, and tag 2
			// takes 6 back to 5.
			shareJoin.setIsPraise(1);
			shareJoin.setPraisenum(shareJoin.getPraisenum() + 1);

			likeButton.setSelected(true);
			likeButton.setText("赞了");
			likeNumView.setText(shareJoin.getPraisenum() + "个赞");
		} else if (Integer.valueOf(2) == tag) {
			shareJoin.setIsPraise(0);
			shareJoin.setPraisenum(shareJoin.getPraisenum() - 1);

			likeButton.setSelected(false);
			likeButton.setText("\u3000赞");
			likeNumView.setText(shareJoin.getPraisenum() + "个赞");
		}
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		// Only a failed detail request closes the screen; failed like or unlike requests leave the
		// current state shown.
		if (Integer.valueOf(0) == tag) {
			finish();
		}
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_like:
			// 赞 / 取消赞
			if (shareJoin.getIsPraise() == 0) {
				praise();
			} else {
				cancelPraise();
			}
			break;
		case R.id.btn_comment:
			// 评论
			Intent intent = new Intent(this, ElCommentActivity.class);
			// The comment screen is given both the post and list endpoints and this entry's id as
			// the relate id.
			intent.putExtra("requesturl", "activity/pvcomment");
			intent.putExtra("requesturllist", "activity/pvcommentList");
			intent.putExtra("relateid", activityJoinId + "");
			startActivity(intent);
			break;
		}
	}
}
