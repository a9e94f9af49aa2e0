/*
 * Builds a new post from text and cropped photos. Tapping add makes a new timestamped file and
 * opens the photo dialog. A picked photo (request 1) is copied into that file and cropped, while
 * request 2 goes straight to crop. A crop result (request 3) adds the file to photos and a
 * thumbnail to the strip. Sending needs text or at least one photo, and the photos are uploaded in
 * pick order.
 */
package cn.fenviren.ui.activity.enjoylife;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.FileUtils;
import cn.fenviren.util.LogUtils;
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

/**
 * A new enjoy-life post: its text and its photos, each picked or shot and cropped, sent as pic1,
 * pic2 and so on.
 */
public class ElSharedActivity extends ElBaseActivity {

	@ViewInject(R.id.et_content)
	private EditText contentEdit;
	@ViewInject(R.id.ll_photos)
	private LinearLayout photosLayout;

	private final List<File> photos = new ArrayList<File>();
	private PhotoPickDialog photoPicker;
	/**
	 * The file that the current pick writes into and the crop works on. It is replaced on each add
	 * tap, so only the last started pick can be added.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_el_shared);
		ViewUtils.inject(this);
		setTitleText("发布享生活");
		hideRightButton();
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		if (v.getId() == R.id.iv_add) {
			// A timestamp name gives each photo its own file, so photos already in the list are
			// not overwritten.
			photoFile = new File(FileUtils.getImageDir(this), "el_share_" + System.currentTimeMillis() + ".jpg");
			photoPicker = new PhotoPickDialog(this, photoFile);
			photoPicker.show();
		} else if (v.getId() == R.id.btn_send) {
			String content = contentEdit.getText().toString().trim();
			// Either part alone is enough; only a post with no text and no photo is refused.
			if (TextUtils.isEmpty(content) && photos.isEmpty()) {
				showToast("请输入内容或选择图片");
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
			params.add(new BasicNameValuePair("sharecontent", content));
			// sharetype 1 is a video post; a photo post is any other type
			params.add(new BasicNameValuePair("sharetype", "0"));
			Map<String, File> files = new HashMap<String, File>();
			for (int i = 0; i < photos.size(); i++) {
				// Keys start at pic1; with three photos the keys are pic1, pic2 and pic3, in pick
				// order.
				files.put("pic" + (i + 1), photos.get(i));
			}
			// onResult ignores the tag and treats any reply that reaches it as success.
			postWithFiles("share/add", params, 0, files);
		}
	}

	@Override
	public boolean onResult(String json, boolean cache, Object tag) {
		showToast("发布成功");
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, shot or crop leaves the photo list as it was.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 1:
			try {
				// Copies the picked content into photoFile. If anything here throws, the error is
				// logged and the crop does not start.
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(photoFile);
				PhotoPickDialog.copyStream(in, out);
				out.close();
				in.close();
				// Crop starts only after both streams are closed, so the file is complete when it
				// is read.
				photoPicker.startCrop(1, 1, true);
			} catch (Exception e) {
				LogUtils.error("ElSharedActivity", "Error while copying the picked photo", e);
			}
			break;
		case 2:
			photoPicker.startCrop(1, 1, true);
			break;
		case 3:
			// No image-path means the crop produced no file, so nothing is added and the dialog
			// stays open.
			if (data.getStringExtra("image-path") == null) {
				return;
			}
			photoPicker.dismiss();
			photos.add(photoFile);
			ImageView photo = new ImageView(this);
			int size = getResources().getDimensionPixelSize(R.dimen.photo_size);
			photo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			photo.setImageBitmap(BitmapFactory.decodeFile(photoFile.getPath()));
			// Inserted before the last child, which stays at the end, so the thumbnails appear in
			// pick order.
			photosLayout.addView(photo, photosLayout.getChildCount() - 1);
			break;
		}
	}
}
