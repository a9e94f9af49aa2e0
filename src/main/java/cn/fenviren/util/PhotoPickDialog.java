/*
 * Shows an action sheet with camera, photo and an optional delete entry, and hands results back to
 * the owning activity's onActivityResult with request code 2 for the camera, 1 for the gallery and
 * 3 for cropping. The camera writes into the tempFile given at construction, and startCrop passes
 * that same file's path to CropImageActivity, so the image to crop has to be in that file.
 */
package cn.fenviren.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import cn.fenviren.update.ActionSheetDialog;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.cropimage.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoPickDialog {
	private ActionSheetDialog dialog;
	private BaseActivity activity;
	private File tempFile;
	
	public PhotoPickDialog(BaseActivity activity, File tempFile) {
		this(activity, tempFile, null);
	}

	/**
	 * The delete entry is added only when a listener is given; the two-argument constructor passes
	 * null, so it shows only camera and photo.
	 */
	public PhotoPickDialog(BaseActivity activity, File tempFile, final OnDeleteListener listener) {
		this.activity = activity;
		this.tempFile = tempFile;

		dialog = new ActionSheetDialog(activity);
		dialog.addItem("相机", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCamera();
			}
			
		});

		dialog.addItem("照片", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openGallery();
			}
		});

		if(listener != null) {
			dialog.addItem("删除", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onDelete();
				}
			});
		}
		
	}

	public void show() {
		this.dialog.show();
	}
	
	public void dismiss() {
		this.dialog.dismiss();
	}

	private void openCamera() {
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // If no app can handle the capture intent, ActivityNotFoundException is only logged and
	    // nothing else happens.
	    try {
	        String state = Environment.getExternalStorageState();
	        // The capture intent is started only when external storage is mounted; otherwise a
	        // toast asks the user to check the SD card.
	        if (Environment.MEDIA_MOUNTED.equals(state)) {
				Uri mImageCaptureUri = Uri.fromFile(tempFile);
				// The file Uri of tempFile is passed as EXTRA_OUTPUT, so the camera saves the
				// photo there.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", true);
				// request code 2: picture from camera
				activity.startActivityForResult(intent, 2);
	        } else {
	            activity.showToast("SD卡不可用,请检查");
	        }
	    } catch (ActivityNotFoundException e) {
	        LogUtils.debug("TakePicDialog", "cannot take picture", e);
	    }
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// request code 1: picture from gallery
		activity.startActivityForResult(photoPickerIntent, 1);

	}

	/**
	 * w and h go in as the aspect ratio extras; for example 1 and 1 request a square crop.
	 */
	public void startCrop(int w, int h,boolean isUseBig) {
	    Intent intent = new Intent(activity, CropImageActivity.class);
	    intent.putExtra("image-path", tempFile.getPath());
	    intent.putExtra("scale", true);
	    intent.putExtra("aspectX", w);
	    intent.putExtra("aspectY", h);
	    intent.putExtra("is_use_big_img", isUseBig);
	    // request code 3: cropped picture
	    activity.startActivityForResult(intent, 3);
	}
	public void startCrop(int w, int h) {
		startCrop(w, h, false);
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed, so the caller owns
	 * both.
	 */
	public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	public static interface OnDeleteListener {
		 
		public void onDelete();
		
	}

}
