/*
 * Runs the in-app update flow. checkUpdate posts to "main/init", compares the first entry of
 * appVerList with the installed versionCode, and shows a prompt that can't be dismissed when the
 * server's version is higher and has a download path. Accepting opens a progress dialog and starts
 * a thread that downloads the APK to a .tmp file, renames it to .apk at the end of the stream and
 * then opens the system installer. The worker thread and the dialogs share the progress,
 * size-text, path and cancelled fields. The thread reports through a Handler with code 0 for
 * failure, 1 for progress and 2 for done.
 */
package cn.fenviren.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenviren.R;
import cn.fenviren.mode.Update;
import cn.fenviren.ui.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;

public class UpdateManager {

	/**
	 * Shared instance created on the first getInstance call; its dialogs, paths and download state
	 * carry over between checks.
	 */
	private static UpdateManager instance;

	private ProgressDialog checkingDialog;
	private Dialog updateDialog, downloadDialog, resultDialog;
	private ProgressBar progressBar;
	private TextView progressText;

	// 当前版本名称
	private String versionName = "";
	// 当前版本号码
	private int localVersionCode;

	private Context context;
	private Update update;

	/**
	 * Set by the download dialog's cancel actions and read by the download loop on the worker
	 * thread.
	 */
	private boolean cancelled;
	/**
	 * Percentage from 0 to 100, written by the worker thread and applied to the bar by handler
	 * code 1.
	 */
	private int progress;
	private Thread downloadThread;
	/**
	 * Set only when external storage is mounted, and reused by installApk after the download.
	 */
	private String apkDir = "", apkPath = "", tmpPath = "";

	// 总文件大小
	private String totalSizeText;
	// 当前进度
	private String currentSizeText;

	private LaterListener listener;

	public void setListener(LaterListener listener) {
		this.listener = listener;
	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		// Cleared on every getInstance call, so a download cancelled earlier does not stop the
		// next one at its first chunk.
		instance.cancelled = false;
		return instance;
	}

	// 检查更新，isShowMsg 为 true 时显示检测进度和结果
	public void checkUpdate(final Context context, final boolean isShowMsg) {
		this.context = context;
		// Must run before the response arrives, because the handler compares the server's version
		// against localVersionCode.
		loadLocalVersion();
		// a checking dialog that the user cancelled stands for no check in progress
		if (checkingDialog != null && !checkingDialog.isShowing()) {
			checkingDialog = null;
		}
		// With isShowMsg, the first call shows a cancelable spinner and goes on to send the
		// request. A later call while a spinner or the result dialog is still on screen returns
		// without sending a second request.
		if (isShowMsg) {
			if (checkingDialog == null) {
				checkingDialog = ProgressDialog.show(this.context, null,
						"正在检测，请稍后...", true, true);
			} else if (checkingDialog.isShowing()
					|| resultDialog != null && resultDialog.isShowing()) {
				return;
			}
		}
		final Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Acts only when there is no spinner (a silent check) or the spinner is still up.
				// If the user cancelled the spinner, the reply is dropped and false is returned.
				if (checkingDialog == null || checkingDialog.isShowing()) {
					if (isShowMsg && checkingDialog != null) {
						checkingDialog.dismiss();
						checkingDialog = null;
					}
					switch (msg.what) {
					case 1:
						Update update = (Update) msg.obj;
						if (update != null) {
							// Versions compare as integers, so an appVer of "12" against an
							// installed 11 shows the prompt. A non-numeric appVer throws
							// NumberFormatException here.
							if (localVersionCode < Integer.valueOf(update
									.getAppVer())
									&& !TextUtils.isEmpty(update.getPath())) {
								showUpdateDialog(UpdateManager.this.context, update);
							} else {
								if (isShowMsg) {
									showResultDialog(0);
								}
							}
						} else {
							// An empty or missing appVerList shows the up-to-date dialog even when
							// isShowMsg is false.
							showResultDialog(0);
						}
						break;
					// Reached for what -1, which onFailure sends.
					default:
						if (isShowMsg) {
							showResultDialog(1);
						}
						break;
					}
					return true;
				}
				return false;
			}
		});

		//异步加载
		BaseActivity.getHttpUtils(context).send(HttpRequest.HttpMethod.POST, ApiConfig.getInstance().getBaseUrl() + "main/init", null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Message msg = new Message();

						JSONObject json = JSON.parseObject(arg0.result);
						JSONArray jsonArray = json.getJSONArray("appVerList");

						// A reply without appVerList gives null and is handled the same way as an
						// empty list.
						if (jsonArray == null || jsonArray.size() == 0) {
							msg.obj = null;
						} else {
							Update verObject = jsonArray.getObject(0,
									Update.class);
							msg.obj = verObject;
						}

						msg.what = 1;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						Message message = new Message();
						message.what = -1;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * dialogType 0 means up to date and 1 means no update info; any other value gives a dialog
	 * with only a title and a button.
	 */
	private void showResultDialog(int dialogType) {
		// 已有提示框时先关闭，再重新创建
		if (resultDialog != null) {
			resultDialog.dismiss();
			resultDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统提示");
		if (dialogType == 0) {
			builder.setMessage("您当前已经是最新版本");
		} else if (dialogType == 1) {
			builder.setMessage("无法获取版本更新信息");
		}
		builder.setPositiveButton("确定", null);
		resultDialog = builder.create();
		resultDialog.show();
	}

	// 加载本地版本
	private void loadLocalVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// If the package lookup fails, the earlier values stay in place, which at first are ""
			// and 0.
			versionName = info.versionName;
			localVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	/* 显示提示对话框 */
	public void showUpdateDialog(final Context context, Update mUpdate) {
		// The download task reads update.getAppVerName for the file names and update.getPath for
		// the URL, so both must be set before showDownloadDialog runs.
		this.context = context;
		this.update = mUpdate;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("软件版本更新");

		// 更新说明
		builder.setMessage(mUpdate.getAppVerDesc());
		// 更新
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onLater();
				}
			}
		});
		updateDialog = builder.create();
		// Together with setCancelable(false), this leaves the two buttons as the only way to close
		// the prompt.
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/* 显示下载对话框 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在下载新版本");
		View v = LayoutInflater.from(context).inflate(R.layout.update_progress,
				null);
		// These views are replaced each time the dialog is built, and handler code 1 always
		// updates the latest ones.
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		progressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				cancelled = true;
			}
		});
		// 监听关闭动作，保证关闭的时候不同时执行下载任务
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// 当对话框被取消时调用
			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
				// 设置取消状态
				cancelled = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setCancelable(false);
		// The dialog is shown before the thread starts, so the first progress message has views to
		// update.
		downloadDialog.show();
		// 启动下载
		startDownloadThread();
	}

	private void startDownloadThread() {
		// A new Thread is made on each call, and all of them run the same downloadTask Runnable.
		downloadThread = new Thread(downloadTask);
		// 启动线程
		downloadThread.start();
	}

	// 下载的异步任务
	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			try {
				// The file names come from appVerName, so a finished .apk for the same version is
				// installed again without downloading.
				String apkName = "fenviren_" + update.getAppVerName() + ".apk";
				String tmpApk = "fenviren_" + update.getAppVerName() + ".tmp";
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// the app's own folder on external storage, which other apps cannot write to
					apkDir = context.getExternalFilesDir(null)
							.getAbsolutePath() + "/Update/";
					File dir = new File(apkDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					apkPath = apkDir + apkName;
					tmpPath = apkDir + tmpApk;
				}
				// On a first run with no mounted storage, the path keeps its initial empty value
				// and message 0 closes the dialog with a toast.
				if (apkPath == null || apkPath == "") {
					handler.sendEmptyMessage(0);
				} else {
					File apkfile = new File(apkPath);
					if (!apkfile.exists()) {
						File tmpFile = new File(tmpPath);
						FileOutputStream fos = new FileOutputStream(tmpFile);
						// The current time in milliseconds is added as a query value, which makes
						// each request URL distinct.
						HttpURLConnection conn = (HttpURLConnection) new URL(
								update.getPath() + "?time=" + Calendar.getInstance().getTimeInMillis())
								.openConnection();
						conn.connect();
						// 获取文件大小
						int length = conn.getContentLength();
						// 获取文件inputstream
						InputStream is = conn.getInputStream();

						DecimalFormat df = new DecimalFormat("0.00");
						// Bytes are turned into megabytes with two decimals, so 5,242,880 bytes
						// shows as "5.00MB".
						totalSizeText = df.format((float) length / 1024 / 1024)
								+ "MB";
						int count = 0;
						byte buf[] = new byte[1024];
						do {
							// 循环读取
							int numread = is.read(buf);
							count += numread;

							currentSizeText = df.format((float) count / 1024 / 1024) + "MB";
							// 计算进度条位置
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							handler.sendEmptyMessage(1);
							// read returns -1 at the end of the stream, and only then is the .tmp
							// file renamed. A cut-off download never gets the .apk name and is
							// fetched again next time.
							if (numread <= 0) {
								// 下载完成后更改文件名
								if (tmpFile.renameTo(apkfile)) {
									handler.sendEmptyMessage(2);
								}
								break;
							}
							fos.write(buf, 0, numread);
						} while (!cancelled);// 点击取消就停止下载
						fos.close();
						is.close();
					} else {
						downloadDialog.dismiss();
						installApk();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0); // closes the download dialog with a message
			}
		}
	};

	// 处理更新任务的handler
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is bound to the Looper of the thread that built the instance; it draws
			// progress (1), installs (2) or reports failure (0).
			switch (msg.what) {
			case 1:
				// 设置进度条
				progressBar.setProgress(progress);
				progressText.setText(currentSizeText + "/" + totalSizeText);
				break;
			case 2:
				downloadDialog.dismiss();
				installApk();
				break;
			case 0:
				downloadDialog.dismiss();
				Toast.makeText(context, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return false;
		}
	});

	/* 安装新的Apk文件 */
	private void installApk() {
		// Does nothing if the APK file is missing.
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);// 安装
	}

	/**
	 * Called when the user chooses "以后再说" in the update prompt.
	 */
	public interface LaterListener {
		/**
		 * 用户选择暂不更新时回调
		 */
		public void onLater();

	}

}
