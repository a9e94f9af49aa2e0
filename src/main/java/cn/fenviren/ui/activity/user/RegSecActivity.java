/*
 * Runs the second registration step for the phone number passed in the launching Intent: the user
 * picks and crops an avatar, fills in nickname, password, sex and an optional invitation phone,
 * and accepts the agreement. Avatar picking is handed to PhotoPickDialog, and its gallery, camera
 * and crop results come back through onActivityResult. Only a finished crop sets headerChosen,
 * which submitRegistration requires before it uploads the form together with headerFile. Any
 * server reply is handled as success: the phone number is returned to the caller and the screen
 * closes.
 */
package cn.fenviren.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.util.FileUtils;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.PasswordEncoder;
import cn.fenviren.util.PhotoPickDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegSecActivity extends BaseActivity {

    @ViewInject(R.id.iv_header)
    private ImageView headerView;

    @ViewInject(R.id.et_nick_name)
    private EditText nickNameEdit;

    @ViewInject(R.id.et_password)
    private EditText passwordEdit;

    @ViewInject(R.id.et_repassword)
    private EditText rePasswordEdit;

    @ViewInject(R.id.et_recommend_phone)
    private EditText recommendEdit;

    @ViewInject(R.id.rg_sex)
    private RadioGroup sexGroup;

    @ViewInject(R.id.cb_user_agreement)
    private CheckBox agreementCheck;

    private String phoneNum;
    /**
     * Set only after a crop result has been decoded into headerView; submitRegistration refuses to
     * send without it.
     */
    private boolean headerChosen = false;
    private File headerFile; // 头像文件
    private PhotoPickDialog imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_sec);
        ViewUtils.inject(this);
        setTitleText("注册");
        hideRightButton();
        initData();
    }

    private void initData() {
        String state = Environment.getExternalStorageState();
        // headerFile is created only when external storage is mounted; otherwise it stays null and
        // is still handed to PhotoPickDialog and the upload as is.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            headerFile = new File(FileUtils.getAppDir(this),
                    "header_crop.jpg");
        }

        phoneNum = getIntent().getStringExtra("phonenum");
        // Without a phone number registration cannot be completed, so the screen closes right
        // away.
        if(TextUtils.isEmpty(phoneNum)) {
            finish();
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);

        switch (v.getId()) {
            case R.id.iv_header:
                // A new dialog is created on every tap, and the reference is kept so
                // onActivityResult can start the crop with it and dismiss it.
                imagePicker = new PhotoPickDialog(this, headerFile);
                imagePicker.show();
                break;
            case R.id.btn_reg: // 注册
                submitRegistration();
                break;
            case R.id.btn_agreement: // 用户协议
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
        }
    }

    private void submitRegistration() {
        String nickname = nickNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String rePassword = rePasswordEdit.getText().toString();
        String recommendPhone = recommendEdit.getText().toString();

        // Checks run in this order and only the first failure is shown; for example, a
        // five-character password that also differs from the repeat reports only the length rule.
        if (!headerChosen) {
            showToastRes(R.string.please_chose_header);
        } else if (TextUtils.isEmpty(nickname)) {
            showToastRes(R.string.please_input_nickname);
        } else if (TextUtils.isEmpty(password)) {
            showToastRes(R.string.please_input_pwd);
        } else if (password.length() < 6) {
            showToastRes(R.string.please_right_pwd);
        } else if (!password.equals(rePassword)) {
            showToastRes(R.string.pwd_not_same);
        } else if (!agreementCheck.isChecked()) {
            showToastRes(R.string.please_check_agreement);
        } else {
            // Only the female button gives "0"; male or no selection at all sends "1".
            String sex = (sexGroup.getCheckedRadioButtonId() == R.id.female) ? "0"
                    : "1";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phonenum", phoneNum));
            params.add(new BasicNameValuePair("nickname", nickname));
            params.add(new BasicNameValuePair("password", PasswordEncoder
                    .encode(password, null)));
            params.add(new BasicNameValuePair("sex", sex));
            // The invitation field is optional, and the parameter is left out entirely when it is
            // empty.
            if (!TextUtils.isEmpty(recommendPhone)) {
                params.add(new BasicNameValuePair("invitationcode",
                        recommendPhone));
            }

            Map<String, File> files = new HashMap<String, File>();
            files.put("headimg", headerFile);

            postWithFiles("member/regByApp", params, 0, files);
        }
    }

    @Override
    public boolean parseJsonWithTag(String json, boolean isCache, Object tag) {
        // Every reply that reaches this method is treated as a successful registration, whatever
        // the tag.
        showToast("注册成功，请登陆");

        // 返回手机号
        Intent data = new Intent();
        data.putExtra("phonenum", phoneNum);
        setResult(RESULT_OK, data);
        finish();

        return super.parseJsonWithTag(json, isCache, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 0) { // canceled
            return;
        }

        if (imagePicker == null) { // the screen was made again while the camera or gallery was open
            imagePicker = new PhotoPickDialog(this, headerFile);
        }
        switch (requestCode) {
            // Gallery result: the picked content is copied into headerFile so the crop works on
            // that file. Any failure is only logged, and no crop starts.
            case 1:
                try {
                    InputStream inputStream = getContentResolver()
                            .openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(headerFile);
                    PhotoPickDialog.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();

                    imagePicker.startCrop(80, 80);
                } catch (Exception e) {
                    LogUtils.error("RegSecActivity", "Error while creating temp file", e);
                }
                break;
            // Camera result: the crop starts directly, with no copy step.
            case 2:
                imagePicker.startCrop(80, 80);
                break;
            case 3:
                String path = data.getStringExtra("image-path");
                // No path means the crop produced nothing, so the dialog stays open and
                // headerChosen is unchanged.
                if (path == null) {
                    return;
                }
                imagePicker.dismiss(); // 截取成功了，关闭对话框

                // The cropped image is read back from headerFile, not from the returned path.
                Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getPath());
                headerView.setImageBitmap(bitmap);
                headerChosen = true;
                break;

        }
    }
}
