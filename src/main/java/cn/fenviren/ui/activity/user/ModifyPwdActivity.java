/*
 * Changes the signed-in user's password. submit checks in order that the old password is present,
 * the new one has at least 6 characters, and the repeat matches exactly. It then posts the session
 * phone number with both passwords encoded. The tag-0 response shows a success toast and closes
 * the screen.
 */
package cn.fenviren.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.PasswordEncoder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPwdActivity extends BaseActivity {
	@ViewInject(R.id.old_password)
	private EditText oldPasswordEdit;
	@ViewInject(R.id.et_password)
	private EditText passwordEdit;
	@ViewInject(R.id.et_repassword)
	private EditText rePasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		setTitleText("\u4fee\u6539\u5bc6\u7801");
		hideRightButton();

	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String oldPwd = oldPasswordEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String rePassword = rePasswordEdit.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			showToastRes(R.string.please_input_old_pwd);
		} else if (TextUtils.isEmpty(password)) {
			showToastRes(R.string.please_input_pwd);
		} else if (password.length() < 6) {
			showToastRes(R.string.please_right_pwd);
		} else if (!password.equals(rePassword)) {
			showToastRes(R.string.pwd_not_same);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
			// Both passwords go through PasswordEncoder.encode, the same call LoginActivity uses.
			params.add(new BasicNameValuePair("password", PasswordEncoder.encode(oldPwd, null)));
			params.add(new BasicNameValuePair("newpassword", PasswordEncoder.encode(password, null)));
			post("member/modifyPwd", params, 0);
		}
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		// The reference comparison matches because Integer.valueOf returns the same cached object
		// for 0 that boxing gives the int tag passed to post.
		if (Integer.valueOf(0) == tag) {
			showToastRes(R.string.modify_pwd_suc);
			finish();
		}
		return super.parseJsonWithTag(json, cache, tag);
	}

}
