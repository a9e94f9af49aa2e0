package cn.fenviren.ui.activity.tryst;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.view.DateTimeWheelDialog;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Starts a date at the merchant of the "merchantid" extra: a title, a time picked on the wheels,
 * how many people and a note. Answers RESULT_OK once the server has it.
 */
public class TrystStartSecActivity extends BaseActivity {

	@ViewInject(R.id.et_title)
	private EditText titleEdit;
	@ViewInject(R.id.tv_time)
	private TextView timeText;
	@ViewInject(R.id.et_num)
	private EditText numEdit;
	@ViewInject(R.id.et_desc)
	private EditText descEdit;

	private long merchantId;
	private String meetTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tryst_start_sec);
		ViewUtils.inject(this);
		setTitleText("发起约团");
		hideRightButton();
		merchantId = getIntent().getLongExtra("merchantid", -1);
		meetTime = TimeUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm");
		timeText.setText(meetTime);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.tv_time:
			new DateTimeWheelDialog(this, meetTime, new DateTimeWheelDialog.DateConfirmListener() {
				@Override
				public void onConfirm(String selectedTime) {
					meetTime = selectedTime;
					timeText.setText(meetTime);
				}
			}).showDialog("约会时间");
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String title = titleEdit.getText().toString().trim();
		String num = numEdit.getText().toString().trim();
		if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (TextUtils.isEmpty(title)) {
			showToast("请输入约会主题");
		} else if (TextUtils.isEmpty(num)) {
			showToast("请输入约会人数");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
			params.add(new BasicNameValuePair("merchantid", "" + merchantId));
			params.add(new BasicNameValuePair("meettitle", title));
			params.add(new BasicNameValuePair("meetdate", meetTime));
			params.add(new BasicNameValuePair("meetrequirenum", num));
			params.add(new BasicNameValuePair("meetdesc", descEdit.getText().toString()));
			post("meet/add", params, 0);
		}
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		showToast("发起成功");
		setResult(RESULT_OK);
		finish();
		return true;
	}
}
