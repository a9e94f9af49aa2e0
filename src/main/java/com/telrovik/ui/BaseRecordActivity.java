/*
 * Base activity that keeps one reusable spinner ProgressDialog, which subclasses show and dismiss,
 * and drops it when the activity stops.
 */
package com.telrovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Window;

import com.yixia.camera.util.StringUtils;

public class BaseRecordActivity extends Activity {
    protected ProgressDialog progressDialog;

    /**
      * 
      * 方法说明：显示等待框
      * 
      */
public ProgressDialog showProgress(String title, String message) {
        return showProgress(title, message, -1);
    }

    /**
      * 
      * 方法说明：等待框，包括title
      * 
      */
public ProgressDialog showProgress(String title, String message, int theme) {
        // The dialog is built and styled only once; later calls reuse it and only change title and
        // message.
        if (progressDialog == null) {
            // 采用主题控制更新框格式
            if (theme > 0) {
                progressDialog = new ProgressDialog(this, theme);
            } else {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
        }
        // An empty title leaves any earlier title in place, while the message is replaced on every
        // call.
        if (!StringUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
        // Cleared so the next showProgress builds a new dialog.
        progressDialog = null;
    }

}
