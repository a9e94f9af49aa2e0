/*
 * Lets the user pick or take a photo, crop it, add a comment and upload it as a share for one
 * activity. initData reads the activity id and title from the intent and prepares a timestamped
 * PNG file in the image directory. The PhotoPickDialog writes into that file. onActivityResult
 * then walks the gallery (1), camera (2) and crop (3) results, and only the crop result sets
 * hasPhoto. The upload posts the phone number, comment, activity id and the file with tag 0. The
 * tag-0 response sets RESULT_OK and closes the screen. The file path survives recreation through
 * onSaveInstanceState.
 */
package cn.fenviren.ui.activity.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.FileUtils;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.PhotoPickDialog;
import cn.fenviren.ui.activity.BaseActivity;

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

public class ActSharedImgActivity extends BaseActivity {

    @ViewInject(R.id.content)
    private EditText contentEdit;

    @ViewInject(R.id.act_title)
    private TextView titleView;

    @ViewInject(R.id.iv_1)
    private ImageView photoView;

    private PhotoPickDialog photoPicker;

    private File imageFile;

    private long activityId;

    private String activityTitle;

    private boolean hasPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_shared);
        ViewUtils.inject(this);
        setTitleText("分享");
        hideRightButton();
        initData();
        // This runs after initData, so the restored path replaces the fresh timestamped file that
        // initData has just created.
        if (savedInstanceState != null && savedInstanceState.getString("imagefile") != null) {
            // made again while the camera or gallery was open: the photo goes to the same file
            imageFile = new File(savedInstanceState.getString("imagefile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            // The key "imagefile" must match the one read back in onCreate.
            outState.putString("imagefile", imageFile.getPath());
        }
    }

    private void initData() {
        // -1 is the default used when the extra is absent; the screen then closes at once.
        activityId = getIntent().getLongExtra("activityid", -1);
        activityTitle = getIntent().getStringExtra("activitytitle");
        if (activityId == -1) {
            finish();
            return;
        }
        titleView.setText("活动：" + activityTitle);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The name is "act_share_img_" followed by the current millisecond count and ".png",
            // so each visit gets its own file.
            imageFile = new File(FileUtils.getImageDir(this), "act_share_img_" + System.currentTimeMillis() + ".png");
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        int vid = v.getId();
        switch (vid) {
            case R.id.iv_1:
                // A new dialog is built on each tap and is given imageFile, so the camera and crop
                // steps write their output there.
                photoPicker = new PhotoPickDialog(this, imageFile);
                photoPicker.show();
                break;
            case R.id.btn_upload:
                // hasPhoto is set only when a crop result arrives, so a photo that was picked but
                // not cropped cannot be uploaded.
                if (!hasPhoto) {
                    showToastRes(R.string.please_chose_photo);
                    return;
                }
                // Appending "" turns the Editable into a String; an empty field sends "".
                String contentStr = contentEdit.getText() + "";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
                params.add(new BasicNameValuePair("comment", contentStr));
                params.add(new BasicNameValuePair("activityid", activityId + ""));
                Map<String, File> files = new HashMap<String,File>();
                files.put("pic", imageFile);
                // Tag 0 routes the server reply to the branch in parseJsonWithTag that finishes
                // the screen.
                postWithFiles("activity/sharejoin", params, 0, files);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
        // Tag 0 is the upload reply: the caller receives RESULT_OK and the screen closes before
        // the base class handles the JSON.
        if (Integer.valueOf(0) == tag) {
            setResult(RESULT_OK);
            finish();
        }
        return super.parseJsonWithTag(json, cache, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop leaves imageFile and hasPhoto unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // photoPicker is not saved in the instance state, so after recreation it is rebuilt here
        // around the restored imageFile.
        if (photoPicker == null) {
            photoPicker = new PhotoPickDialog(this, imageFile);
        }
        switch (requestCode) {
            // image picked from the gallery: copy it into the temp file, then crop
            case 1:
                try {
                    // The picked content is copied into imageFile. The finally block closes the
                    // output stream first, then the input stream.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    try {
                        PhotoPickDialog.copyStream(inputStream, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                        inputStream.close();
                    }

                    // The bitmap is decoded only to pass its width and height to startCrop.
                    Bitmap bmp = BitmapFactory.decodeFile(imageFile.getPath());
                    photoPicker.startCrop(bmp.getWidth(), bmp.getHeight(), true);

                } catch (Exception e) {
                    // Any exception in the copy or decode lands here, including a null bitmap
                    // failing on getWidth; the user sees a toast and no crop starts.
                    LogUtils.error("ActSharedImgActivity", "Error while creating temp file", e);
                    showToast("无法读取照片");
                }

                break;

            // photo taken into the temp file: crop it
            case 2:
                Bitmap bmp = BitmapFactory.decodeFile(imageFile.getPath());
                if (bmp == null) { // no photo came into the file
                    showToast("无法读取照片");
                    break;
                }
                photoPicker.startCrop(bmp.getWidth(), bmp.getHeight(), true);
                break;

            // crop finished: show the result
            case 3:
                // The crop result must carry "image-path", but the preview is decoded from
                // imageFile, not from this path.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                photoPicker.dismiss();
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());

                photoView.setImageBitmap(bitmap);
                // This is the only place that enables the upload branch in viewOnClick.
                hasPhoto = true;
                break;
        }
    }
}
