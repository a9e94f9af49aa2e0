/*
 * Shows one shared post in detail. The post arrives either as a serialized EnjoyLife in the "item"
 * extra or, when that extra is absent, as a "shareid" extra that triggers a share/detail request
 * whose JSON reply is parsed into item. bindShareDetail then fills the page: a square video player
 * with a cover image when sharetype is 1, and otherwise a single image or a grid, both of which
 * open ImagePagerActivity with the image URLs joined by commas. Server replies come back through
 * onResult and are told apart by the tag given to requestData: 1 for a report, 2 for the detail.
 * Clicks go through viewOnClick, and the video is paused in onPause and released in onDestroy.
 */
package cn.fenviren.ui.activity.enjoylife;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenviren.R;
import cn.fenviren.update.ApiConfig;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserInfoDialog;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.ShareUtils;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.EnjoyLife;
import cn.fenviren.mode.ImageList;
import cn.fenviren.ui.adapter.ImageListAdapter;
import cn.fenviren.ui.activity.ImagePagerActivity;
import cn.fenviren.ui.view.MyGridView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qd.recorder.DisplayUtils;
import com.qd.recorder.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 享生活详情
 */
public class EnjoyLifeItemActivity extends ElBaseActivity {
	@ViewInject(R.id.tv_see_num) private TextView seeNumText;
	@ViewInject(R.id.tv_pic_num) private TextView picNumText;
	@ViewInject(R.id.content) private TextView contentText;
	@ViewInject(R.id.time) private TextView timeText;
	@ViewInject(R.id.one_image) private ImageView oneImage;
	@ViewInject(R.id.image_fl) private FrameLayout imageFrame;
	@ViewInject(R.id.play_wait) private ProgressBar playWaitBar;
	/**
	 * Rebuilt on every showReportDialog call, so onResult only dismisses the most recently opened
	 * dialog after a report succeeds.
	 */
	private Dialog reportDialog;
	private String mediaUrl;// 分享要用的图片地址

	/**
	 * Stays null from start until the detail reply arrives when the page is opened by share id;
	 * click handlers that read it rely on the guard in viewOnClick.
	 */
	private EnjoyLife item;
	/**
	 * Only read when no item extra was passed; -1 is the default of getLongExtra and marks a
	 * missing id.
	 */
	private long shareId;

	@ViewInject(R.id.gridView) private MyGridView gridView;
	private ImageListAdapter imageAdapter;

	@ViewInject(R.id.video_rl) private RelativeLayout videoLayout;
	@ViewInject(R.id.play_status) private ImageView playStatusIcon;
	@ViewInject(R.id.record_preview) private VideoView videoView;
	@ViewInject(R.id.iv_cover) private ImageView coverImage;

	@ViewInject(R.id.location) private TextView locationText;
	@ViewInject(R.id.iv_header) private ImageView headerImage;
	@ViewInject(R.id.iv_sex) private ImageView sexIcon;
	@ViewInject(R.id.name) private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enjoy_life_item);
		ViewUtils.inject(this);

		initTitleBar();
		setTitleText("享生活详情");
		// The item extra takes precedence; without it and without a shareid the activity closes at
		// once instead of sending a request it cannot form.
		this.item = (EnjoyLife) getIntent().getSerializableExtra("item");
		if (null == this.item) {
			this.shareId = getIntent().getLongExtra("shareid", -1L);
			if (-1L == this.shareId) {
				finish();
			} else {
				requestShareDetail();
			}
		} else {
			bindShareDetail();
		}

	}

	/**
	 * Tag 2 routes the reply to the detail branch of onResult, which parses it into item and then
	 * binds the page.
	 */
	private void requestShareDetail() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shareid", "" + this.shareId));
		requestData("share/detail", params, 2);
	}

	/**
	 * Sends the type chosen in the report dialog with tag 1; it reads item, which viewOnClick only
	 * lets the report button reach once item is set.
	 */
	private void submitReport(int informtype) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("informtype", "" + informtype));
		params.add(new BasicNameValuePair("relateid", "" + this.item.getShareid()));
		// 举报场景：享生活
		params.add(new BasicNameValuePair("informscene", "0"));
		requestData("member/inform", params, 1);
	}

	/**
	 * Tag 0 replies go straight to super. Tag 1 confirms the report and closes its dialog. Tag 2
	 * with an empty body shows an error and closes the page, otherwise it replaces item and
	 * rebinds. The result of super is returned in every case.
	 */
	@Override
	public boolean onResult(String json, boolean cache, Object tag) {
		if (Integer.valueOf(0) != tag) {
			if (Integer.valueOf(1) == tag) {
				showToast("举报成功");
				if (this.reportDialog != null) {
					this.reportDialog.dismiss();
				}
			} else if (Integer.valueOf(2) == tag) {
				if (TextUtils.isEmpty(json)) {
					showToast("请求享生活详情失败，请重试");
					finish();
				} else {
					this.item = JSON.parseObject(json, EnjoyLife.class);
					bindShareDetail();
				}
			}
		}
		return super.onResult(json, cache, tag);
	}

	/**
	 * Requires item to be set; each call reconfigures visibility, listeners and texts from its
	 * fields, and mediaUrl is chosen here for sharing.
	 */
	private void bindShareDetail() {
		if (this.item.getSharetype() == 1) { // 显示视频
			this.videoLayout.setVisibility(View.VISIBLE);
			this.imageFrame.setVisibility(View.GONE);
			// The player is square and 60 dp narrower than the screen; a 1080 px wide screen where
			// 60 dp is 180 px gives a 900 x 900 view.
			int w = DisplayUtils.getScreenWidth(this);
			int width = w - DisplayUtils.dip2px(this, 60.0F);
			int height = width;
			this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			this.videoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (EnjoyLifeItemActivity.this.videoView.isPlaying()) {
						EnjoyLifeItemActivity.this.videoView.pausePlay();
					} else {
						EnjoyLifeItemActivity.this.videoView.startPlay();
					}
				}
			});
			this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					EnjoyLifeItemActivity.this.playStatusIcon.setVisibility(View.VISIBLE);
				}
			});
			this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Preparation can finish after the user has left, so nothing is shown or
					// started on a finishing activity; a zero video width or height is reported as
					// a failed load instead of playing.
					if (!EnjoyLifeItemActivity.this.isFinishing()) {
						if ((EnjoyLifeItemActivity.this.videoView.getVideoWidth() == 0)
								|| (EnjoyLifeItemActivity.this.videoView.getVideoHeight() == 0)) {
							Toast.makeText(EnjoyLifeItemActivity.this
									, "导入视频失败", Toast.LENGTH_SHORT).show();
						} else {
							EnjoyLifeItemActivity.this.playWaitBar.setVisibility(View.VISIBLE);
							EnjoyLifeItemActivity.this.playStatusIcon.setVisibility(View.GONE);
							EnjoyLifeItemActivity.this.videoView.startPlay();
							EnjoyLifeItemActivity.this.videoView.setLooping(false);
						}
					}
				}
			});
			// In both states the cover and the wait bar are hidden; only the play icon toggles,
			// shown when stopped and hidden while playing.
			this.videoView.setOnPlayStateListener(new VideoView.OnPlayStateListener() {
				@Override
				public void onStateChanged(boolean isPlaying) {
					if (isPlaying) {
						EnjoyLifeItemActivity.this.playStatusIcon.setVisibility(View.GONE);
						EnjoyLifeItemActivity.this.coverImage.setVisibility(View.GONE);
						EnjoyLifeItemActivity.this.playWaitBar.setVisibility(View.GONE);
					} else {
						EnjoyLifeItemActivity.this.playStatusIcon.setVisibility(View.VISIBLE);
						EnjoyLifeItemActivity.this.playWaitBar.setVisibility(View.GONE);
						EnjoyLifeItemActivity.this.coverImage.setVisibility(View.GONE);
					}
				}
			});
			this.playStatusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnjoyLifeItemActivity.this.videoView.startPlay();
				}
			});
			// The image list holds the video and its cover in either order. If the first URL ends
			// in .mp4 it is the video and the second entry, if any, is the cover and share image;
			// otherwise the first is the cover and the second the video. With a single .mp4 entry
			// mediaUrl is left unset.
			if (this.item.getImgList().get(0).getImgurl().endsWith(".mp4")) {
				this.videoView.setVideoPath(ApiConfig.getInstance().getResourceUrl() + this.item.getImgList()
						.get(0).getImgurl());
				// The play icon stays hidden while the video prepares; onPrepared starts playback
				// itself.
				this.playStatusIcon.setVisibility(View.GONE);
				if (this.item.getImgList().size() > 1) {
					ImageLoader.displayImage(this
							, this.coverImage
							, this.item.getImgList().get(1).getImgurl());
					this.mediaUrl = (ApiConfig.getInstance()
							.getResourceUrl() + this.item.getImgList().get(1).getImgurl());
				}
			} else {
				this.videoView.setVideoPath(ApiConfig.getInstance().getResourceUrl()
						+ this.item.getImgList().get(1).getImgurl());
				ImageLoader.displayImage(this
						, this.coverImage
						, this.item.getImgList().get(0).getImgurl());
				this.mediaUrl = (ApiConfig.getInstance()
						.getResourceUrl() + this.item.getImgList().get(0).getImgurl());
			}
			// The count leaves out one entry of the list; a post with sharepicnum 2, a video plus
			// its cover, shows 作品（1）.
			this.picNumText.setText("作品（" + (this.item.getSharepicnum() - 1) + "）");
		} else {// 显示图片
			this.videoLayout.setVisibility(View.GONE);
			this.imageFrame.setVisibility(View.VISIBLE);
			// Exactly one image is shown full size, while two or more go into the grid; both open
			// the pager with every URL, not just the tapped one.
			if (this.item.getImgList().size() == 1) {
				this.gridView.setVisibility(View.GONE);
				this.oneImage.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(this
						, this.oneImage
						, this.item.getImgList().get(0).getImgurl());
				this.oneImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EnjoyLifeItemActivity.this
								, ImagePagerActivity.class);
						// The URLs are joined and the trailing comma is cut, so a.jpg and b.jpg
						// become "a.jpg,b.jpg"; an empty list leaves an empty string.
						String images = "";
						for (ImageList il : EnjoyLifeItemActivity.this.item.getImgList()) {
							images += il.getImgurl() + ",";
						}
						if (images.endsWith(",")) {
							images = images.substring(0, images.length() - 1);
						}
						intent.putExtra("images", images);
						EnjoyLifeItemActivity.this.startActivity(intent);
					}
				});
			} else {
				this.oneImage.setVisibility(View.GONE);
				this.gridView.setVisibility(View.VISIBLE);
				this.imageAdapter = new ImageListAdapter(this, this.item.getImgList());
				this.gridView.setAdapter(this.imageAdapter);
				this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent
							, View view
							, int position
							, long id) {
						Intent intent = new Intent(EnjoyLifeItemActivity.this
								, ImagePagerActivity.class);
						String images = "";
						for (ImageList il : EnjoyLifeItemActivity.this.item.getImgList()) {
							images += il.getImgurl() + ",";
						}
						if (images.endsWith(",")) {
							images = images.substring(0, images.length() - 1);
						}
						intent.putExtra("images", images);
						EnjoyLifeItemActivity.this.startActivity(intent);
					}
				});
			}
			// The first image is used for sharing, and the size check keeps an empty list from
			// setting it.
			if (this.item.getImgList().size() > 0) {
				this.mediaUrl = (ApiConfig.getInstance()
						.getResourceUrl() + this.item.getImgList().get(0).getImgurl());
			}
			this.picNumText.setText("作品（" + this.item.getSharepicnum() + "）");
		}
		this.locationText.setText(this.item.getShareaddr());
		this.nameText.setText(this.item.getNickname());
		this.seeNumText.setText("浏览（" + this.item.getSharereadcount() + "）");
		this.contentText.setText(this.item.getSharecontent());
		// Only 0 picks the male icon; any other value shows the female one.
		if (this.item.getSex() == 0) {
			this.sexIcon.setImageResource(R.drawable.male);
		} else {
			this.sexIcon.setImageResource(R.drawable.female);
		}
		// friendlyTime is given the raw sharetime together with the yyyyMMddHHmmss pattern.
		this.timeText
				.setText(TimeUtils.friendlyTime(this.item.getSharetime(), "yyyyMMddHHmmss"));

		ImageLoader.displayImage(this, this.headerImage, this.item.getHeadimgurl());
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		int vid = v.getId();
		// item is null until the detail reply arrives; only the post button works without it
		if (this.item == null && vid != R.id.ib_right) {
			return;
		}
		switch (vid) {
			case R.id.iv_header:
				// Opens a profile dialog for the poster identified by memberid.
				UserInfoDialog userInfoDialog = new UserInfoDialog(this, this.item.getMemberid());
				userInfoDialog.show();
				break;
			case R.id.comment:
				startActivity(new Intent(this, ElCommentActivity.class)
						.putExtra("relateid", "" + this.item.getShareid()));
				break;
			case R.id.shared:
				// The share text prefixes the post content with the #享生活# tag and attaches
				// mediaUrl, which may be null for a video post without a cover.
				ShareUtils.share(this
						, false
						, null
						, 0
						, this.item.getShareid()
						, "享生活"
						, "#享生活#" + this.item.getSharecontent()
						, this.mediaUrl);
				break;
			case R.id.report:
				showReportDialog();
				break;
			case R.id.ib_right:
				startActivity(new Intent(this, ElSharedActivity.class));
		}
	}

	private void showReportDialog() {
		// The dialog offers three report buttons: other sends 2, tort sends 1, violence sends 0;
		// cancel only dismisses.
		this.reportDialog = new Dialog(this, R.style.MyDialog);
		this.reportDialog.setContentView(R.layout.dialog_report);
		Button btnOther = (Button) this.reportDialog.findViewById(R.id.btn_other);
		Button btnTort = (Button) this.reportDialog.findViewById(R.id.btn_tort);
		Button btnViolence = (Button) this.reportDialog.findViewById(R.id.btn_violence);
		Button btnCancel = (Button) this.reportDialog.findViewById(R.id.btn_cancel);

		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnjoyLifeItemActivity.this.submitReport(2);
			}
		});
		btnTort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnjoyLifeItemActivity.this.submitReport(1);
			}
		});
		btnViolence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnjoyLifeItemActivity.this.submitReport(0);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnjoyLifeItemActivity.this.reportDialog.dismiss();
			}
		});

		this.reportDialog.show();

		// The width and position are set after show(), so they apply to the dialog window already
		// on screen, stretching it to the full display width.
		WindowManager windowManager = this.reportDialog.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.reportDialog.getWindow().getAttributes();
		Point outSize = new Point();
		outSize.x = display.getWidth();
		// 设置宽度
		lp.width = outSize.x;
		lp.gravity = 80;
		lp.y = 0;
		this.reportDialog.getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		// The player is released before the base class tears down the activity.
		this.videoView.releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing only when playing avoids acting on a player that is idle or not yet prepared.
		if ((this.videoView != null) && (this.videoView.isPlaying())) {
			this.videoView.pausePlay();
		}
	}

}
