/*
 * Shows the about screen with a title and no right-hand button, and opens the user agreement
 * screen when its entry is tapped; the back button and click recording come from
 * BaseActivity.viewOnClick.
 */
package cn.fenviren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.fenviren.R;
import cn.fenviren.ui.activity.user.UserAgreementActivity;

import com.lidroid.xutils.ViewUtils;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		setTitleText("关于我们");

		// The layout must contain ib_right, because hideRightButton calls setVisibility on the
		// lookup result without a null check.
		hideRightButton();

		initViews();
	}

	private void initViews() {
	}

	@Override
	public void viewOnClick(View view) {
		super.viewOnClick(view);
		switch (view.getId()) {
		case R.id.user_agreement:
			startActivity(new Intent(this, UserAgreementActivity.class));
			break;
		}
	}
}
