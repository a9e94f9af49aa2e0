/*
 * Base screen that registers each activity with AppManager for its lifetime, drives the shared
 * title bar, and runs POST requests whose results come back as messages on the main-thread
 * handler. A request goes from postRequest through the xUtils callback into handleResponse or
 * handleError, each of which posts a message; the handler then calls onDataLoaded(tag) for success
 * or onRequestFailed(tag, code, message) for failure. Subclasses read the body by overriding
 * parseJson or parseJsonWithTag, and both return true by default, so the success message is sent
 * unless an override returns false. Tags must be Integer or null, since the error paths unbox
 * them.
 */
package cn.fenviren.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenviren.AppManager;
import cn.fenviren.R;
import cn.fenviren.update.ApiConfig;
import cn.fenviren.update.UserSession;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.util.CacheUtils;
import cn.fenviren.util.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * One client shared by every activity, created on first use by getHttpUtils and kept for the
	 * life of the process.
	 */
	private static HttpUtils httpUtils;
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that creates the
	 * activity, and every callback below runs there.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = true;
			switch (msg.what) {
			// Success: obj carries the request tag unchanged, so it may be null.
			case 1:
				onDataLoaded(msg.obj);
				break;
			// Reply that is not empty and not JSON; arg1 is the int tag, arg2 the error code, obj
			// the message.
			case 6:
				onRequestFailed(msg.arg1, msg.arg2, msg.obj.toString());
				break;
			case -99:
				onRequestFailed(msg.arg1, msg.arg2, msg.obj.toString());
				break;
			// Codes 1002 and 1003 end the session: the user is logged out, sent to login, and the
			// screen also gets a failure call with a fixed message.
			case 9999:
				UserSession.getInstance().logout();
				startActivity(new Intent(BaseActivity.this, LoginActivity.class));
				onRequestFailed(msg.arg1, msg.arg2, "登陆过期，请重新登陆");
				break;
			default:
				handled = false;
			}
			return handled;
		}
	});
	private Toast toast;
	private ProgressDialog progressDialog;

	/**
	 * Lazily creates the shared client with the disk cache from CacheUtils and a current cache
	 * expiry of 10000 ms; later calls return the same instance whatever context they pass.
	 */
	public static HttpUtils getHttpUtils(Context context) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils(10000,
					CacheUtils.getDiskCache(context));
			httpUtils.configCurrentHttpCacheExpiry(10000L);
		}
		return httpUtils;
	}

	/**
	 * Hook for subclasses, called on the handler's thread with the tag of the request that
	 * succeeded.
	 */
	protected void onDataLoaded(Object arg1) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	/**
	 * Subclasses call super first so the click is recorded and ib_back finishes the screen before
	 * their own switch runs.
	 */
	public void viewOnClick(View view) {
		AppManager.getInstance().recordClick(view);
		if (view.getId() == R.id.ib_back) {
			finish();
		}
	}

	public void setTitleText(String title) {
		TextView titleTv = (TextView) findViewById(R.id.title);
		if (titleTv != null) {
			titleTv.setText(title);
		}
	}

	/**
	 * Unlike setTitleText, this has no null check, so the layout must contain ib_right.
	 */
	public void setRightIcon(int res) {
		ImageButton imageButton = (ImageButton) findViewById(R.id.ib_right);
		imageButton.setImageResource(res);
	}

	public void hideRightButton() {
		findViewById(R.id.ib_right).setVisibility(View.GONE);
	}

	/**
	 * The dialog is created once and reused, so repeated calls reuse the same message and
	 * instance.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在努力加载请稍后...");
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Always shows the progress dialog, because it goes through postWithFiles, which passes true.
	 */
	public void post(String path, List<NameValuePair> params, Object tag) {
		postWithFiles(path, params, tag, null);
	}

	public void post(String path, List<NameValuePair> params, Object tag,
			boolean isShowPd) {
		postRequest(path, params, tag, null, isShowPd);
	}

	// upload file
	public void postWithFiles(String path, List<NameValuePair> params,
			Object tag, Map<String, File> param) {
		postRequest(path, params, tag, param, true);
	}

	// 发送请求
	public void postRequest(final String path, List<NameValuePair> params,
			final Object tag, Map<String, File> param, final boolean isShowPd) {
		// Body parameters are built in order: caller params, then the session token if there is
		// one, then any files, each file under its map key.
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			requestParams.addBodyParameter(params);
		}

		if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
			requestParams.addBodyParameter("token", UserSession.getInstance().getToken());
		}

		if (param != null && param.size() > 0) {
			for (String name : param.keySet()) {
				requestParams.addBodyParameter(name, param.get(name));
			}
		}

		LogUtils.info("发送到服务器" + path, params == null ? "" : params.toString());
		// The full URL is the configured base URL followed by path, so path must not repeat the
		// base.
		getHttpUtils(this).send(HttpRequest.HttpMethod.POST,
				ApiConfig.getInstance().getBaseUrl() + path, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A transport failure never reaches handleResponse; handleError sends code
						// -1001 and ignores the 21 passed here.
						handleError(21, "连接失败，请检查您的网络连接", tag);
						if (isShowPd) {
							dismissProgressDialog();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtils.info("服务器返回", arg0.result);
						// The reply is handled before the dialog is dismissed, so the parse
						// overrides run while the dialog is still showing.
						handleResponse(arg0.result, tag);
						if (isShowPd) {
							dismissProgressDialog();
						}
					}

					@Override
					public void onStart() {
						if (isShowPd) {
							showProgressDialog();
						}
					}
				});
	}

	/**
	 * Classifies the raw body: a JSON object carrying errCode becomes a failure message, other
	 * JSON or an empty body goes to the parse hooks, and anything else becomes a failure with code
	 * -1001.
	 */
	public void handleResponse(String response, final Object tag) {
		if (TextUtils.isEmpty(response) || response.startsWith("{")
				|| response.startsWith("[")) {
			JSONObject jsonObject = null;
			// Only an object is inspected for errCode; a JSON array, or an empty body that still
			// reaches here, goes straight to the parse hooks.
			if (response.startsWith("{")) {
				jsonObject = JSON.parseObject(response);
			}
			// A tag selects parseJsonWithTag, so a screen with several requests can tell their
			// replies apart; a null tag uses parseJson.
			if (jsonObject == null || !jsonObject.containsKey("errCode")) {
				boolean parsed = false;
				if (tag == null) {
					parsed = parseJson(response, true);
				} else {
					parsed = parseJsonWithTag(response, true, tag);
				}

				if (parsed) {
					handler.sendMessage(handler.obtainMessage(1, tag));
				}

			} else {
				// getInteger is unboxed, so an errCode field that is present but null cannot be
				// read here.
				int errCode = jsonObject.getInteger("errCode");
				String errMsg = jsonObject.getString("errMsg");

				if (errCode == 1002 || errCode == 1003) {
					// Every error path passes the tag as an int; a null tag goes as -1.
					handler.sendMessage(handler.obtainMessage(9999,
							intTag(tag), errCode, errMsg));
				} else {
					handler.sendMessage(handler.obtainMessage(-99,
							intTag(tag), errCode, errMsg));
				}
			}
		} else {
			handler.sendMessage(handler.obtainMessage(6,
					intTag(tag), -1001,
					"加载失败!"));
		}
	}

	/**
	 * The errCode argument is not used; every message sent from here carries -1001 in arg2.
	 */
	public void handleError(int errCode, String errMsg, Object tag) {
		handler.sendMessage(handler.obtainMessage(-99,
				intTag(tag), -1001, errMsg));
	}

	/** post and postWithFiles allow a null tag, which fails as -1. */
	private static int intTag(Object tag) {
		return tag == null ? -1 : ((Integer) tag).intValue();
	}

	/**
	 * Default failure handling shows errMsg as a toast; overrides call super to keep it.
	 */
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		showToast(errMsg);
	}

	/**
	 * Default success hook; returning false suppresses the onDataLoaded message for that reply.
	 */
	public boolean parseJson(String response, boolean genAndSaveKey) {
		return true;
	}

	public boolean parseJsonWithTag(String response, boolean genAndSaveKey,
			Object tag) {
		return true;
	}

	/**
	 * One toast is kept and its text replaced, so quick repeated messages replace each other
	 * instead of queueing.
	 */
	public void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public void showToastRes(int resId) {
		showToast(getString(resId));
	}

	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b.a(this);
	}

	@Override
	protected void onStop() {
		// The toast is cancelled before the activity leaves view, so a pending message does not
		// stay on top of the next screen.
		cancelToast();
		super.onStop();
	}
}
