package cn.fenviren.ui.activity.user;

import android.os.Bundle;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;

/**
 * Shows the user agreement that registration asks to accept.
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		setTitleText(getString(R.string.user_agreement));
		// The agreement text comes from the layout; the screen has no action for the right button.
		hideRightButton();
	}
}
