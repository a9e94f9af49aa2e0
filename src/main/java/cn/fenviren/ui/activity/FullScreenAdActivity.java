/*
 * Shows a full-screen advertisement passed in the launching intent, counts down on the skip button
 * once a second, then opens the class passed as "clazz" and finishes. Skipping, tapping an ad that
 * has a jump address, or pressing back sets countdownCancelled, which stops further ticks and the
 * automatic forward. An ad jump comes back through onActivityResult with request code 120 and then
 * forwards.
 */
package cn.fenviren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.fenviren.R;
import cn.fenviren.mode.Advertisement;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.util.AdJumpUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FullScreenAdActivity extends BaseActivity {

	@ViewInject(R.id.img_ad)
	private ImageView adImage;
	@ViewInject(R.id.btn_skip)
	private Button skipButton;

	private Advertisement advertisement;

	/**
	 * Once set, it is never cleared, so no tick already queued can start the target screen.
	 */
	private boolean countdownCancelled = false;
	private int countdown = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_ad);
		ViewUtils.inject(this);

		advertisement = (Advertisement) getIntent().getSerializableExtra(
				"advertisement");
		// Both extras are read before any tick can run, so targetClass is set before the handler
		// or a click uses it.
		targetClass = (Class<?>) getIntent().getSerializableExtra("clazz");

		if (!TextUtils.isEmpty(advertisement.getImgurl())) {
			ImageLoader.displayImage(this, adImage, advertisement.getImgurl());
		}

		// 开启倒计时
		countdown = 3;
		// With countdown 3, ticks at about 1, 2 and 3 seconds show 2, 1 and 0, and a fourth tick
		// at about 4 seconds takes the else branch and forwards.
		countdownHandler.sendMessageDelayed(
				countdownHandler.obtainMessage(0), 1000);
	}

	@Override
	public void onBackPressed() {
		countdownCancelled = true;
		super.onBackPressed();
	}

	private Class<?> targetClass;

	Handler countdownHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Each tick posts the next one only while not cancelled, so cancelling stops the chain
			// after the current tick.
			if (countdown > 0) {
				countdown--;
				skipButton.setText("跳过(" + countdown + ")");
				if (!countdownCancelled) {// 没取消，继续倒计时
					countdownHandler.sendMessageDelayed(
							countdownHandler.obtainMessage(0), 1000);
				}
			} else {// 倒计时结束
				// The count is reset, but no further tick is posted, so the countdown does not
				// restart.
				countdown = 3;
				if (!countdownCancelled) {// 没取消，进入目标页面
					startActivity(new Intent(FullScreenAdActivity.this,
							targetClass));
					finish();
				}
			}

			return false;
		}
	});

	@Override
	public void viewOnClick(View view) {
		super.viewOnClick(view);

		if (view.getId() == R.id.img_ad) {
			if (!TextUtils.isEmpty(advertisement.getJumpaddr())) {
				countdownCancelled = true;// 取消倒计时
				// Request code 120 is what onActivityResult checks to forward to the target once
				// the ad page returns.
				AdJumpUtils.jumpWithRequestCode(this, advertisement, 120);
			}
		} else if (view.getId() == R.id.btn_skip) {
			// 跳过，取消倒计时，进入目标页面
			countdownCancelled = true;
			startActivity(new Intent(this, targetClass));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards whatever resultCode the ad page returns, including cancel.
		if (requestCode == 120) {
			startActivity(new Intent(this, targetClass));
			finish();
		}
	}
}
