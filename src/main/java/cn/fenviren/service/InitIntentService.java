/*
 * Runs one startup task per intent, chosen by the "action" string extra: init, auto_login, ads or
 * setalias. The network tasks go through sendRequest, which posts to the configured base URL plus
 * a path and labels the request with an Integer tag of 0, 1 or 2. handleResponse uses that tag to
 * route the reply. An auto-login reply either logs the user out, shows an error toast, or is saved
 * as the session together with the stored password. An ads reply is cached in preferences under
 * "full_mode_ad". Request failures are passed to onRequestFailed, which does nothing.
 */
package cn.fenviren.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.fenviren.update.UserSession;
import cn.fenviren.update.ApiConfig;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.PreferenceUtils;
import cn.fenviren.ui.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InitIntentService extends IntentService {

	public InitIntentService() {
		super("InitIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// app初始化以及获取广告
		String action;
		// A missing action, or one not listed below, makes the intent a no-op.
		action = intent.getStringExtra("action");
		if (action != null) {
			if (action.equals("init")) {
				// app初始化
				sendRequest("main/init", null, 0);
			} else if (action.equals("auto_login")) {
				sendRequest("member/autologin", null, 1);
			} else if (action.equals("ads")) {
				requestAds(0);
			}else if(action.equals("setalias")){
				String alias = intent.getStringExtra("alias");
				// The alias extra only gates the call; the alias actually sent is "fenviren" plus the
				// session user id.
				if(!TextUtils.isEmpty(alias)){
					//这里给jpush推送设置用户别名
					JPushInterface.setAlias(this, "fenviren" + UserSession.getInstance().getUserId(), new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {

						}
					});
				}
			}
		}

	}

	// 请求广告
	private void requestAds(int adtype) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("adtype", "" + adtype));
		// The ad type is sent as text, so 0 becomes "0"; tag 2 routes the reply to the ad branch.
		sendRequest("main/ads", params, 2);
	}

	public void sendRequest(String url, List<NameValuePair> params, final Object tag) {
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			requestParams.addBodyParameter(params);
		}
		// The token is attached only when the stored preference is non-empty, so requests made
		// before any login go out without it.
		if (!TextUtils.isEmpty(PreferenceUtils.getString(this, "token"))) {
			requestParams.addBodyParameter("token", PreferenceUtils.getString(this, "token"));
		}

		BaseActivity.getHttpUtils(this).send(HttpRequest.HttpMethod.POST, ApiConfig.getInstance().getBaseUrl() + url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Every failure is reported with code 21 and the same message, whichever request
				// failed.
				onRequestFailed(21, "初始化失败", tag);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtils.info("服务器返回：", info.result);
				handleResponse(info.result, tag);
			}

			@Override
			public void onStart() {
			}

		});
	}

	public void handleResponse(String response, final Object tag) {
		// Int literals passed as Object are boxed through Integer.valueOf, which caches -128 to
		// 127, so == matches the tags 0, 1 and 2 by identity. Replies with tag 0 are ignored.
		if (Integer.valueOf(0) == tag) {

		} else if (Integer.valueOf(1) == tag) {
			/* 自动登录接口 */
			// a reply that is empty or not a JSON object renews nothing
			JSONObject object = response != null && response.startsWith("{") ? JSON.parseObject(response) : null;
			if (object != null && object.containsKey("errCode")) {
				// Codes 1008 and 1003 clear the session; any other errCode is shown as
				// "errMsg(errCode)".
				if (object.getIntValue("errCode") == 1008 || object.getIntValue("errCode") == 1003) {
					// 清除用户信息
					UserSession.getInstance().logout();
				} else
					Toast.makeText(this, object.getString("errMsg") + "(" + object.getString("errCode") + ")",
							Toast.LENGTH_SHORT).show();
			} else if (object != null) {
				// The locally stored password is written into the reply before saving, so the
				// saved session keeps it alongside the returned fields.
				object.put("password", UserSession.getInstance().getPassword());
				UserSession.getInstance().saveSession(object);
			}
		} else if (Integer.valueOf(2) == tag) {
			// Any reply whose text contains "errCode" is treated as an error; all other replies
			// are cached verbatim as the full-screen ad data.
			if (response != null && response.contains("errCode")) {
				JSONObject object = JSON.parseObject(response);
				Toast.makeText(this, object.getString("errMsg") + "(" + object.getString("errCode") + ")",
						Toast.LENGTH_SHORT).show();
			} else {
				PreferenceUtils.putString(this, "full_mode_ad", response);
			}
		}
	}

	public void onRequestFailed(int code, String msg, final Object tag) {

	}

}
