/*
 * Edits the user's nickname, sex, signature and header picture. initView fills the form from
 * UserSession and picks the header file on external storage. Tapping the header opens
 * PhotoPickDialog on that file. Its results come back through onActivityResult, ending with a
 * cropped picture in headerFile and headerChanged set. submit posts the fields, attaching the file
 * only when the header changed. A successful response copies the form values into both UserSession
 * and preferences, then closes the screen.
 */
package cn.fenviren.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.fenviren.AppManager;
import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.FileUtils;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.PhotoPickDialog;
import cn.fenviren.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class ModifyUserInfoActivity extends BaseActivity {
	@ViewInject(R.id.iv_header)
	private ImageView headerImage;
	@ViewInject(R.id.et_nick_name)
	private EditText nicknameEdit;
	@ViewInject(R.id.rg_sex)
	private RadioGroup sexGroup;
	@ViewInject(R.id.et_sign)
	private EditText signEdit;
	@ViewInject(R.id.phone_num)
	private TextView phoneText;

	/**
	 * Set only after a crop result has been shown; decides whether submit uploads headerFile.
	 */
	private boolean headerChanged = false;
	/**
	 * One file for the whole picture flow: gallery data is copied into it, the crop is read back
	 * from it, and submit uploads it. It stays null when external storage is not mounted.
	 */
	private File headerFile;
	private PhotoPickDialog photoPicker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_info);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		setTitleText("\u4fee\u6539\u4f1a\u5458\u4fe1\u606f");
		hideRightButton();

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			headerFile = new File(FileUtils.getStorageDir(this), "header_crop.jpg");
		}
		nicknameEdit.setText(UserSession.getInstance().getNickname());
		if (!TextUtils.isEmpty(UserSession.getInstance().getSignature())) {
			signEdit.setText(UserSession.getInstance().getSignature());
		}
		// Sex 0 selects female and any other value selects male; submit and parseJsonWithTag map
		// the radio buttons back to 0 and 1 the same way.
		if (UserSession.getInstance().getSex() == 0) {
			sexGroup.check(R.id.female);
		} else {
			sexGroup.check(R.id.male);
		}
		phoneText.setText(UserSession.getInstance().getPhoneNum());
		ImageLoader.displayImage(this, headerImage, UserSession.getInstance().getHeadImgUrl());
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.iv_header:
			// A new dialog is made on each tap, always bound to headerFile.
			photoPicker = new PhotoPickDialog(this, headerFile);
			photoPicker.show();
			break;
		case R.id.btn_reg:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String nickname = nicknameEdit.getText().toString();
		String sign = signEdit.getText().toString();
		if (TextUtils.isEmpty(nickname)) {
			showToastRes(R.string.please_input_nickname);
		} else {
			String sex = "";
			if (sexGroup.getCheckedRadioButtonId() == R.id.female) {
				sex = "0";
			} else {
				sex = "1";
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
			params.add(new BasicNameValuePair("nickname", nickname));
			// An empty signature is still sent as an empty string, so the field is always present
			// in the request.
			if (!TextUtils.isEmpty(sign)) {
				params.add(new BasicNameValuePair("signature", sign));
			} else {
				params.add(new BasicNameValuePair("signature", ""));
			}
			params.add(new BasicNameValuePair("sex", sex));
			// The header goes under the "headimg" key only when headerChanged; otherwise a null
			// file map is passed.
			if (headerChanged) {
				Map<String, File> files = new HashMap<String, File>();
				files.put("headimg", headerFile);
				postWithFiles("member/edit", params, 0, files);
			} else {
				postWithFiles("member/edit", params, 0, null);
			}
		}
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		JSONObject jsonObject = JSON.parseObject(json);
		// The session and preferences take the header URL only when the response returns a
		// non-empty one; the other fields come from the form, not the response.
		if (!TextUtils.isEmpty(jsonObject.getString("headimgurl"))) {
			UserSession.getInstance().headImgUrl = jsonObject.getString("headimgurl");// headerurl
			PreferenceUtils.putString(AppManager.getInstance().getContext(), "headimgurl", jsonObject.getString("headimgurl"));
		}
		UserSession.getInstance().nickname = nicknameEdit.getText().toString(); //nickname
		PreferenceUtils.putString(AppManager.getInstance().getContext(), "nickname", nicknameEdit.getText().toString());
		UserSession.getInstance().sex = sexGroup.getCheckedRadioButtonId() == R.id.female ? 0 : 1; //sex
		PreferenceUtils.putInt(AppManager.getInstance().getContext(), "sex", sexGroup.getCheckedRadioButtonId() == R.id.female ? 0 : 1);
		UserSession.getInstance().signature = signEdit.getText().toString(); //sign
		PreferenceUtils.putString(AppManager.getInstance().getContext(), "signature", signEdit.getText().toString());
		finish();
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			if (photoPicker == null) { // the screen was made again while the camera or gallery was open
				photoPicker = new PhotoPickDialog(this, headerFile);
			}
			// Code 2 crops headerFile straight away at 80 by 80; code 1 first copies the picked
			// content into headerFile and then crops.
			switch (requestCode) {
			case 2:
				photoPicker.startCrop(80, 80);
				break;
			case 1:
				// copy the picked picture into the header file before cropping
				try {
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(headerFile);
					try {
						PhotoPickDialog.copyStream(inputStream, fileOutputStream);
					} finally {
						// Closing runs even if the copy throws; any failure to open or copy is
						// logged, and cropping is skipped.
						fileOutputStream.close();
						inputStream.close();
					}

					photoPicker.startCrop(80, 80);
				} catch (Exception e) {
					LogUtils.error("TakeUtil", "Error while creating temp file", e);
				}
				break;
			case 3:
				String path = data.getStringExtra("image-path");
				// With no "image-path" the dialog stays open and nothing changes; otherwise the
				// picture is read back from headerFile, not from that path.
				if (path == null) {
					return;
				} else {
					photoPicker.dismiss();
				}

				Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getPath());
				headerImage.setImageBitmap(bitmap);
				headerChanged = true;
				break;
			}
		}
	}

}
