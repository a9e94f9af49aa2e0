/*
 * Opens the image at the given path and cuts the largest centred area of the requested ratio. It
 * may scale that area, then shows it, and on confirm it overwrites the source file with it. A
 * missing or unreadable image ends the screen at once with a toast.
 */
package cn.fenviren.ui.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at "image-path" to the centre part of ratio aspectX:aspectY, scaled to
 * aspectX by aspectY pixels unless "is_use_big_img", and writes it back to the same path. The
 * result carries "image-path" once the crop is confirmed.
 */
public class CropImageActivity extends BaseActivity {

	@ViewInject(R.id.iv_crop)
	private ImageView cropImage;

	private String path;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		ViewUtils.inject(this);
		setTitleText(getString(R.string.crop_image));
		hideRightButton();

		Intent intent = getIntent();
		path = intent.getStringExtra("image-path");
		Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
		if (source == null) {
			showToastRes(R.string.please_chose_photo);
			finish();
			return;
		}
		// Ratios below 1 are raised to 1, so the later divisions by aspectX and aspectY never
		// divide by zero.
		int aspectX = Math.max(1, intent.getIntExtra("aspectX", 1));
		int aspectY = Math.max(1, intent.getIntExtra("aspectY", 1));
		int width = source.getWidth();
		int height = source.getHeight();
		// Compares width/height with aspectX/aspectY by cross-multiplying in long, so the products
		// cannot overflow int. For example, a 400x300 image at 1:1 gives 400 > 300, so width
		// becomes 300*1/1 = 300 and height stays 300.
		if ((long) width * aspectY > (long) height * aspectX) {
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		// The offsets centre the area: for 400x300 cut to 300x300, left is (400-300)/2 = 50 and
		// top is 0. The max(1, ...) keeps a size that integer division rounded down to 0 from
		// making createBitmap throw.
		cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				Math.max(1, width), Math.max(1, height));
		// Scales to exactly aspectX by aspectY pixels, but only when scale is set and the
		// big-image flag is off; for example, aspect 3:2 gives a 3x2 pixel image.
		if (intent.getBooleanExtra("scale", false) && !intent.getBooleanExtra("is_use_big_img", false)) {
			cropped = Bitmap.createScaledBitmap(cropped, aspectX, aspectY, true);
		}
		cropImage.setImageBitmap(cropped);
	}

	@Override
	public void viewOnClick(View view) {
		super.viewOnClick(view);
		if (view.getId() == R.id.btn_confirm) {
			try {
				FileOutputStream out = new FileOutputStream(path);
				// The format follows the path's ending: .png writes PNG, and anything else writes
				// JPEG at quality 90; PNG ignores the quality value.
				cropped.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// The result carries the path only after a write that did not throw. On failure no
				// result is set, so the caller sees a cancel.
				setResult(RESULT_OK, new Intent().putExtra("image-path", path));
			} catch (IOException e) {
				showToastRes(R.string.please_chose_photo);
			}
			// Finishes after both success and failure.
			finish();
		} else if (view.getId() == R.id.btn_cancel) {
			finish();
		}
	}
}
