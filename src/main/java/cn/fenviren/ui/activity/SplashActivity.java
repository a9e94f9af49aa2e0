/*
 * Shows a fading splash screen while it requests the app's init data, then opens either the guide
 * or the main screen. Two events race. One is the three-second alpha animation ending; the other
 * is the init request finishing, failing or its update prompt being put off. Each event checks
 * splashReady, so the first one only sets it and the second calls enterNextScreen. The init reply
 * stores the advertisement list and the scoreSign parameter map on the app object, then checks
 * appVerList for a newer build. When a session id is stored, a service is also started with an
 * auto_login action.
 */
package cn.fenviren.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.fenviren.AppManager;
import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.mode.Advertisement;
import cn.fenviren.mode.Update;
import cn.fenviren.update.UpdateManager;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.AdJumpUtils;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 该界面用来显示启动界面
 */
public class SplashActivity extends BaseActivity {
	@ViewInject(R.id.layout_root)
	private LinearLayout rootLayout;
	/**
	 * 启动动画与初始化请求是否已有一方完成
	 */
	private boolean splashReady = false;

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		if (splashReady) {
			enterNextScreen();
		} else {
			splashReady = true;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		ViewUtils.inject(this);
		
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();
		
		// Deep links opened with ACTION_VIEW only have their type and id query values logged;
		// nothing else here reads them.
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = i_getvalue.getData();
			if(uri != null){
				String type = uri.getQueryParameter("type");
				String id = uri.getQueryParameter("id");
				LogUtils.info("SplashActivity", "type="+type+"=====id="+id);
			}
		}
		
		// 启动动画
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		// Fades from 30% to full opacity over 3000 ms, and its end is the animation side of the
		// splashReady handshake.
		animation.setDuration(3000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Example: if the init reply was handled after one second, splashReady is already
				// true here at three seconds and the next screen opens now; otherwise this only
				// marks the animation as done.
				if (splashReady) {
					enterNextScreen();
				} else {
					splashReady = true;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rootLayout.setAnimation(animation);
		
		// 获取版本信息
		requestInit();
		
		/*
		 * 启动service，请求登录
		 */
		if(!TextUtils.isEmpty(UserSession.getInstance().getSessionId())) {
			Intent loginServiceIntent = new Intent("cn.fenviren.service.InitIntentService");
			loginServiceIntent.setPackage(getPackageName()); // services take explicit intents since Android 5
			
			Bundle bundle = new Bundle();
			bundle.putString("action", "auto_login");
			loginServiceIntent.putExtras(bundle);
			
			startService(loginServiceIntent);
		}
	}

	private void requestInit() {
		// Tag 0 routes the reply to the init branch of parseJsonWithTag.
		post("main/init", null, 0, false);
	}
	
	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		// Only the init reply (tag 0) is handled here; an empty body counts as the request side
		// being finished, the same as a failure.
		if (Integer.valueOf(0) == tag) {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = JSON.parseObject(json);
				String adList = jsonObject.getString("adList");

				if (!TextUtils.isEmpty(adList)) {
					List<Advertisement> ads = JSON.parseArray(adList, Advertisement.class);
					YndstvApp.getInstance().setAdvertisements(ads);
				}
				
				// Only the first paramList entry whose paramId is scoreSign is kept as the sign
				// configuration, and the loop stops at it.
				String paramList = jsonObject.getString("paramList");
				JSONArray paramArray = JSON.parseArray(paramList);
				for (int i = 0; i < paramArray.size(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) paramArray.get(i);
					if ("scoreSign".equals(map.get("paramId"))) {
						YndstvApp.getInstance().setSignConfig(map);
						break;
					}
				}
				
				
				// The handshake is not advanced here; handleVersionInfo advances it, possibly only
				// after the update dialog is answered.
				handleVersionInfo(jsonObject);
			} else {
				if (splashReady) {
					enterNextScreen();
				} else {
					splashReady = true;
				}
			}
		}
		return super.parseJsonWithTag(json, cache, tag);
	}

	/**
	 * 启动界面完成，进入实际的应用程序选择界面
	 */
	private void enterNextScreen() {
		// Stays 0 if the package lookup throws, in which case a first launch goes to the guide
		// with 0 stored.
		int version_code = 0;
		// 获取版本信息
		try {
			PackageManager packagemanager = AppManager.getInstance().getContext().getPackageManager();
			String packageName = AppManager.getInstance().getContext().getPackageName();
			PackageInfo packageInfo = packagemanager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			version_code = packageInfo.versionCode;
		} catch (Exception e) {

		}
		// Example: a stored -1 (first run) or 4 with versionCode 5 stores 5 and opens
		// GuideActivity; a stored 5 goes to MainActivity through AdJumpUtils. Both branches finish
		// the splash.
		int sessionVersion = PreferenceUtils.getInt(this, "session_version", -1);
		// 首次启动或版本升级后启动
		if (sessionVersion == -1 || sessionVersion < version_code) {
			// 记录版本信息
			PreferenceUtils.putInt(this, "session_version", version_code);
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else {
			// 非首次启动，进入主功能界面
			AdJumpUtils.startWithAd(this, MainActivity.class, 0);
			finish();
		}
	}

	private void handleVersionInfo(JSONObject jsonObject) {
		// An absent or empty appVerList means there is nothing to compare, so the request side is
		// marked done at once.
		JSONArray jsonArray = jsonObject.getJSONArray("appVerList");
		if (null == jsonArray || 0 == jsonArray.size()) {
			if (splashReady) {
				enterNextScreen();
			} else {
				splashReady = true;
			}
			return;
		}

		// 取最新的版本信息
		final Update verObject = jsonArray.getObject(0, Update.class);
		// Only the first entry is compared, and its appVer must be a numeric string for parseInt.
		int appVer = Integer.parseInt(verObject.getAppVer());

		int version_code = 0;
		try {
			// 获取版本信息
			PackageManager packagemanager = AppManager.getInstance().getContext().getPackageManager();
			String packageName = AppManager.getInstance().getContext().getPackageName();
			PackageInfo packageInfo = packagemanager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			version_code = packageInfo.versionCode;
		} catch (Exception e) {

		}

		// 比当前版本高，弹出升级提示
		if (version_code < appVer && !TextUtils.isEmpty(verObject.getPath())) {
			// While the dialog is open the handshake waits, because splashReady changes only when
			// onLater runs. With mustupdate 1, putting the update off closes the splash instead of
			// continuing.
			UpdateManager updateManager = UpdateManager.getInstance();
			updateManager.setListener(new UpdateManager.LaterListener() {
				@Override
				public void onLater() {
					// 如果需要强制升级，退出当前应用程序
					if (verObject.getMustupdate() == 1) {
						finish();
					} else {
						if (splashReady) {
							enterNextScreen();
						} else {
							splashReady = true;
						}
					}
				}
			});
			updateManager.showUpdateDialog(this, verObject);
		} else {
			// 没有新版本，继续工作
			if (splashReady) {
				enterNextScreen();
			} else {
				splashReady = true;
			}
		}
	}
}
