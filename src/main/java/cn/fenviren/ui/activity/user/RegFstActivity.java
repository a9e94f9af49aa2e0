/*
 * Runs the first registration step: the user enters a phone number, asks the server for an SMS
 * code, then submits that code for validation. Both requests go through the inherited post call
 * with an integer tag, and parseJsonWithTag tells the replies apart by that tag. Tag 0 starts a
 * button countdown driven by countdownHandler, and any other tag opens RegSecActivity with the
 * phone number. When RegSecActivity returns with a non-cancel result, this screen passes the same
 * result data to its own caller and closes.
 */
package cn.fenviren.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.util.TimeUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegFstActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    @ViewInject(R.id.et_code)
    private EditText codeEdit;

    @ViewInject(R.id.btn_code)
    private Button codeButton;

    /**
     * Seconds left before the code button is enabled again; the handler decrements it and resets
     * it to 120 once it reaches zero.
     */
    private int countdown = 120;

    Handler countdownHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each message reposts itself one second later while countdown is positive. Starting
            // from 120, the button shows 119 down to 0, and the tick after showing 0 restores the
            // button, so about 121 seconds pass before another code can be requested.
            if (countdown > 0) {
                countdown--;
                codeButton.setText("" + countdown);
                countdownHandler.sendMessageDelayed(countdownHandler
                        .obtainMessage(0), 1000); // 1s一次
            } else {
                countdown = 120; // 可以短信了，恢复时间
                codeButton.setText("" + countdown);
                codeButton.setText("重试");
                codeButton.setEnabled(true);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_fst);
        ViewUtils.inject(this);
        setTitleText("注册");
        hideRightButton();
        initView();
    }

    private void initView() {

    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_code: // 获取code
                requestSmsCode();
                break;
            case R.id.btn_reg: // 注册
                submitRegistration();
                break;
        }
    }

    @Override
    public boolean parseJsonWithTag(String json, boolean isCache, Object tag) {
        // Tag 0 is the tag requestSmsCode posts with; every other tag is handled as the smsValid
        // reply to submitRegistration.
        if (Integer.valueOf(0) == tag) { // requestSmsCode

            showToast("短信发送成功");

            // The button stays disabled until the countdown loop in countdownHandler enables it
            // again, which blocks repeated SMS requests in the meantime.
            codeButton.setEnabled(false);
            countdownHandler
                    .sendMessageDelayed(countdownHandler.obtainMessage(0), 1000);

        } else { // submitRegistration
            Intent intent = new Intent(this, RegSecActivity.class);
            intent.putExtra("phonenum", phoneEdit.getText().toString());
            startActivityForResult(intent, 10);
        }

        return super.parseJsonWithTag(json, isCache, tag);
    }

    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToastRes(R.string.please_input_phone);
        } else if (!TimeUtils.isValidMobile(phone)) {
            showToastRes(R.string.please_input_right_phone);
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phonenum", phone));
            params.add(new BasicNameValuePair("smstype", "0"));
            post("main/sms", params, 0);
        }
    }

    private void submitRegistration() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToastRes(R.string.please_input_phone);
        } else if (!TimeUtils.isValidMobile(phone)) {
            showToastRes(R.string.please_input_right_phone);
        } else if (TextUtils.isEmpty(code)) {
            showToastRes(R.string.please_input_code);
        } else if (code.length() != 6) {
            showToastRes(R.string.please_input_right_code);
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phonenum", phone));
            params.add(new BasicNameValuePair("smscontent", code));
            params.add(new BasicNameValuePair("smstype", "0"));
            post("main/smsValid", params, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED, so backing out of the second step leaves this screen open.
        if (resultCode == 0) { // canceled
            return;
        }

        if (requestCode == 10) { // 注册完成
            // Forwards the data RegSecActivity returned, which carries the phone number, to
            // whoever started registration.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
