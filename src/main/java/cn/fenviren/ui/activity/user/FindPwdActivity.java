/*
 * Resets a forgotten password in two requests. sendSmsCode checks the phone number and posts it
 * with tag 0 to have a code sent. submitReset then posts the phone number, the encoded new
 * password and the code with tag 1. A successful tag 0 reply disables the code button and starts
 * timerHandler, which counts down on the button label once per second and re-enables the button
 * when the count runs out. Any other successful reply closes the screen.
 */
package cn.fenviren.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fenviren.R;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.util.PasswordEncoder;
import cn.fenviren.ui.activity.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码
 */
public class FindPwdActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    @ViewInject(R.id.et_new_pwd)
    private EditText newPwdEdit;
    @ViewInject(R.id.et_renew_pwd)
    private EditText renewPwdEdit;

    @ViewInject(R.id.btn_code)
    private Button codeButton;

    /**
     * Seconds left before the code button can be pressed again. It is reset to 120 when a
     * countdown finishes, ready for the next send.
     */
    private int countdownSeconds = 120;

    /**
     * Each message lowers the count and schedules the next one a second later, so the chain stops
     * by itself. From 120 the label shows 119 down to 0. The message after 0 resets the count,
     * labels the button for retry and enables it, about 121 seconds after the send.
     */
    Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdownSeconds > 0) {
                countdownSeconds--;
                codeButton.setText("" + countdownSeconds);
                timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0), 1000);
            } else {
                countdownSeconds = 120;
                codeButton.setText("" + countdownSeconds);
                codeButton.setText("重试");
                codeButton.setEnabled(true);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        ViewUtils.inject(this);
        setTitleText("密码找回");
        hideRightButton();
        initView();
    }

    private void initView() {

    }


    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submitReset();
                break;
            case R.id.btn_code:
                sendSmsCode();
                break;
        }
    }

    private void submitReset() {
        final String password = newPwdEdit.getText().toString();
        final String rePassword = renewPwdEdit.getText().toString();
        final String phonenum = phoneEdit.getText().toString();
        final String smscode = codeEdit.getText().toString();

        // Only the new password is checked here: it must be present, at least 6 characters long
        // and equal to its repeat. The checks run in that order, and the first failure shows one
        // toast.
        if (TextUtils.isEmpty(password)) {
            showToastRes(R.string.please_input_pwd);
        } else if (password.length() < 6) {
            showToastRes(R.string.please_right_pwd);
        } else if (!password.equals(rePassword)) {
            showToastRes(R.string.pwd_not_same);
        } else {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("phonenum", phonenum));
            // The password is sent after passing through PasswordEncoder, not as typed.
            data.add(new BasicNameValuePair("password", PasswordEncoder.encode(password, null)));
            data.add(new BasicNameValuePair("smscode", smscode));
            post("member/findpwd", data, 1);
        }
    }

    /**
     * 看是否是手机号
     */
    private void sendSmsCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToastRes(R.string.please_input_phone);
        } else if (!TimeUtils.isValidMobile(phone)) {
            showToastRes(R.string.please_input_right_phone);
        } else {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("phonenum", phone));
            data.add(new BasicNameValuePair("smstype", "1"));
            post("main/sms", data, 0);
        }
    }

    @Override
    public boolean parseJsonWithTag(String result, boolean is_from_cache, Object tag) {
        if (Integer.valueOf(0) == tag) { //短信发送
            showToast("短信发送成功");
            // The button stays disabled until the countdown ends, which blocks repeat sends in the
            // meantime.
            codeButton.setEnabled(false);
            timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0), 1000);
        } else { //重置密码成功
            finish();
        }
        return super.parseJsonWithTag(result, is_from_cache, tag);
    }

}
