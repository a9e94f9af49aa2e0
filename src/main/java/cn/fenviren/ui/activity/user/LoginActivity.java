/*
 * Signs the user in with phone number, password and, once the server asks for it, a picture code.
 * login validates the fields and posts them. A successful response is saved into UserSession with
 * the typed password added. The init service is then asked to set this user's alias, and the
 * screen closes. ImageLoader is told the login is unfinished when the screen opens, and finished
 * again on success or on back press. A failure with code 1010 reveals the picture-code row.
 */
package cn.fenviren.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenviren.R;
import cn.fenviren.update.ApiConfig;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.util.PasswordEncoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.et_phone)
	private EditText phoneEdit;
	@ViewInject(R.id.et_password)
	private EditText passwordEdit;
	@ViewInject(R.id.img_code)
	private ImageView codeImage;
	@ViewInject(R.id.pic_code)
	private EditText codeEdit;
	@ViewInject(R.id.ll_code)
	private LinearLayout codeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {

		setTitleText("\u767b\u5f55");
		hideRightButton();

		ImageLoader.setLoginFinished(this, false);
		// Loads the picture code from the server base URL; tapping the image calls the same line
		// to fetch a new one.
		ImageLoader.displayImage(this, codeImage, ApiConfig.getInstance().getBaseUrl() + "main/patchca.img");
		if (!TextUtils.isEmpty(UserSession.getInstance().getPhoneNum())) {
			phoneEdit.setText(UserSession.getInstance().getPhoneNum());
		}
	}

	@Override
	public void onBackPressed() {
		ImageLoader.setLoginFinished(this, true);
		super.onBackPressed();
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_2_reg:
			// Request code 11 is matched in onActivityResult to fill in the phone number returned
			// by the registration screen.
			startActivityForResult(new Intent(this, RegFstActivity.class), 11);
			break;
		case R.id.img_code:
			ImageLoader.displayImage(this, codeImage, ApiConfig.getInstance().getBaseUrl() + "main/patchca.img");
			break;
		case R.id.btn_forgot:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	private void login() {
		String phonenum = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String code = codeEdit.getText().toString();
		if (TextUtils.isEmpty(phonenum)) {
			showToastRes(R.string.please_input_phone);
		} else if (TextUtils.isEmpty(password)) {
			showToastRes(R.string.please_input_pwd);
		} else if (codeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(code)) {
			showToastRes(R.string.please_input_code);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", phonenum));
			// The password is sent through PasswordEncoder.encode, the same way ModifyPwdActivity
			// sends both of its passwords.
			params.add(new BasicNameValuePair("password", PasswordEncoder.encode(password, null)));
			if (codeLayout.getVisibility() == View.VISIBLE) {
				params.add(new BasicNameValuePair("checkcode", code));
			}
			// Tag 0; parseJsonWithTag treats any response it receives as a login result.
			post("member/login", params, 0);
		}
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		JSONObject jsonObject = JSON.parseObject(json);
		assert jsonObject != null;
		// The typed password is put into the response object before the whole object is saved into
		// the session.
		jsonObject.put("password", passwordEdit.getText().toString());
		UserSession.getInstance().saveUser(jsonObject);

		// ask the init service to set the alias for this user
		Intent loginServiceIntent = new Intent("cn.fenviren.service.InitIntentService");
		loginServiceIntent.setPackage(getPackageName()); // services take explicit intents since Android 5
		Bundle bundle = new Bundle();
		bundle.putString("action", "setalias");
		// The alias is built from the phone number saveUser has just stored, so saveUser must run
		// before this line.
		bundle.putString("alias", "fenviren" + UserSession.getInstance().getPhoneNum());
		loginServiceIntent.putExtras(bundle);
		startService(loginServiceIntent);

		ImageLoader.setLoginFinished(this, true);
		finish();
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		// the server asks for the picture code
		if (1010 == errCode) {
			codeLayout.setVisibility(View.VISIBLE);
			// Clears the password so it is typed again together with the newly required code.
			passwordEdit.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-cancelled result for request 11 is used, and its "phonenum" extra fills the
		// phone field.
		if (resultCode != RESULT_CANCELED && requestCode == 11) {
			phoneEdit.setText(data.getStringExtra("phonenum"));
		}
	}

}
