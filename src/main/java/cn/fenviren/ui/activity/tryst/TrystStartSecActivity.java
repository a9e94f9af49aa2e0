/*
 * Collects a date's details and posts them to meet/add, with an optional voice file. The time
 * starts as now in yyyy-MM-dd HH:mm, and the wheel dialog can replace it. The voice button toggles
 * a recorder, and the file is attached only once recording has stopped. Submitting needs a
 * signed-in user, a title and a number; on reply the screen toasts, sets RESULT_OK and closes.
 */
package cn.fenviren.ui.activity.tryst;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.view.DateTimeWheelDialog;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.FileUtils;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.util.VoiceRecorder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Starts a date at the merchant of the "merchantid" extra: a title, a time picked on the wheels,
 * how many people, a note and, if recorded, a voice note. Answers RESULT_OK once the server has it.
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

	/**
	 * Set to -1 when the extra is missing, and sent as it is.
	 */
	private long merchantId;
	/**
	 * Kept as the formatted string, because it is both shown and sent as meetdate without being
	 * parsed again.
	 */
	private String meetTime;
	/**
	 * Non-null only while recording; submit relies on this to leave out a recording that has not
	 * stopped.
	 */
	private VoiceRecorder recorder;
	/**
	 * Set when recording starts and kept after it stops; cleared only if recording fails.
	 */
	private File voiceFile;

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
			// The dialog opens at the current value and writes back only when the user confirms.
			new DateTimeWheelDialog(this, meetTime, new DateTimeWheelDialog.DateConfirmListener() {
				@Override
				public void onConfirm(String selectedTime) {
					meetTime = selectedTime;
					timeText.setText(meetTime);
				}
			}).showDialog("约会时间");
			break;
		case R.id.btn_voice:
			recordVoice((Button) v);
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	/** The first press records a voice note, the second stops it. */
	private void recordVoice(Button button) {
		try {
			if (recorder == null) {
				// One timestamp name feeds both the recorder and the path of voiceFile (under the
				// voice dir, with .amr), so each recording gets its own file.
				String name = "meet_" + System.currentTimeMillis();
				recorder = new VoiceRecorder(this, name);
				recorder.start();
				voiceFile = new File(FileUtils.getVoiceDir(this) + name + ".amr");
				button.setText("停止录音");
			} else {
				recorder.stop();
				// Cleared so the next press starts a new recording into a new file, while
				// voiceFile keeps the finished one.
				recorder = null;
				button.setText("重新录音");
			}
		} catch (IOException e) {
			// A failure clears both fields, so no file is attached for this attempt.
			recorder = null;
			voiceFile = null;
			showToast("无法录音");
		}
	}

	private void submit() {
		String title = titleEdit.getText().toString().trim();
		String num = numEdit.getText().toString().trim();
		// The checks run in order (login, title, number), and only the first one that fails acts.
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
			// Sent as the trimmed text the user typed.
			params.add(new BasicNameValuePair("meetrequirenum", num));
			// The description is sent untrimmed and may be empty.
			params.add(new BasicNameValuePair("meetdesc", descEdit.getText().toString()));
			Map<String, File> files = new HashMap<String, File>();
			// Attached only when a recording exists and has stopped; if the recorder is still
			// running, the date is sent without the voice note.
			if (recorder == null && voiceFile != null) {
				files.put("meetsound", voiceFile);
			}
			postWithFiles("meet/add", params, 0, files);
		}
	}

	/**
	 * Any reply that reaches here counts as success.
	 */
	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		showToast("发起成功");
		setResult(RESULT_OK);
		finish();
		return true;
	}
}
