/*
 * Shows another member's profile in a custom dialog and lets the current user follow or blacklist
 * them. The constructor builds the views, wires the two buttons and sends the "member/otherInfo"
 * request at once; show() then sizes and displays the window. Every request goes through
 * postRequest with an integer tag: 0 for the profile, 1 for follow, 2 for blacklist.
 * handleResponse uses that tag to decide what a reply means, and shows any reply containing
 * "errCode" as a toast. One ProgressDialog is shown when each request starts and hidden when it
 * succeeds.
 */
package cn.fenviren.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenviren.R;
import cn.fenviren.util.ImageUtils;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.PreferenceUtils;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.ui.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 他人个人信息展示设计实现类
 *
 */

public class UserInfoDialog {

	private Context context;
	private Dialog dialog;

	// 用户头像
	ImageView headerImage;
	// 个人昵称
	TextView nickNameText;
	// 个人签名
	TextView signatureText;

	// 加关注
	Button addFriendButton;
	// 加黑名单
	Button addBlackButton;

	// 用户id
	private long memberId;

	/**
	 * Created on the first showLoading call and reused by every later request.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * The profile request is sent from here, so the reply can arrive before or after show() is
	 * called; bindUserInfo fills the views either way.
	 */
	public UserInfoDialog(Context context, long memberId) {
		this.context = context;
		this.memberId = memberId;
		// 加载自定义对话框
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_other_user_info);

		headerImage = (ImageView) dialog.findViewById(R.id.iv_header); // 用户头像
		nickNameText = (TextView) dialog.findViewById(R.id.nick_name); // 个人昵称
		signatureText = (TextView) dialog.findViewById(R.id.tv_self_sign); // 个人签名

		addFriendButton = (Button) dialog.findViewById(R.id.add_friend); // 加关注
		addBlackButton = (Button) dialog.findViewById(R.id.add_black); // 加黑名单

		addFriendButton.setOnClickListener(new View.OnClickListener() { // 加关注

			@Override
			public void onClick(View arg0) {
				addFriend(); // 加关注请求
			}
		});

		addBlackButton.setOnClickListener(new View.OnClickListener() { // 加黑名单
			@Override
			public void onClick(View v) {
				addBlack();
			}
		});

		// 创建参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		// memberId is sent as a decimal string through concatenation with "".
		params.add(new BasicNameValuePair("memberid", "" + memberId));
		// Tag 0 makes handleResponse bind the reply to the views.
		postRequest("member/otherInfo", params, 0);

	}

	public void show() {
		dialog.show();
		// 获取屏幕的大小
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		Point outSize = new Point();
		// Display.getWidth gives the display width in pixels; outSize only holds that number.
		outSize.x = d.getWidth();
		p.width = outSize.x - TimeUtils.dpToPx(context, 40.0F); // 宽度为屏幕宽度减去40dp

		p.gravity = Gravity.CENTER;
		// The attributes are applied after dialog.show(), when the dialog's window has been set
		// up.
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
	}

	/*
	 * 显示用户信息
	 */

	private void bindUserInfo(JSONObject jsonObject) {

		// Both the success and failure callbacks pass the bitmap through
		// ImageUtils.toHeaderBitmap. On failure, the drawable supplied by the loader is cast to
		// BitmapDrawable to get that bitmap.
		ImageLoader.displayImage(context, headerImage, jsonObject.getString("headimgurl"), new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView arg0, String arg1,
								 Bitmap arg2, BitmapDisplayConfig arg3,
								 BitmapLoadFrom arg4) {
				arg0.setImageBitmap(ImageUtils.toHeaderBitmap(arg2));
			}

			@Override
			public void onLoadFailed(ImageView arg0, String arg1,
								 Drawable arg2) {
				BitmapDrawable bd = (BitmapDrawable) arg2;
				Bitmap bb = bd.getBitmap();
				arg0.setImageBitmap(ImageUtils.toHeaderBitmap(bb));
			}

		});

		// A missing nickname leaves only the label "昵称：".
		nickNameText
				.setText(jsonObject.getString("nickname") == null ? "昵称："
						: "昵称：" + jsonObject.getString("nickname"));
		// sex 1 shows the female icon. Any other value shows the male icon, including a missing
		// field, which getIntValue reads as 0.
		if (jsonObject.getIntValue("sex") == 1) {

			nickNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.female, 0);
		} else {
			nickNameText.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.male, 0);
		}

		signatureText
				.setText(jsonObject.getString("signature") == null ? "个性签名："
						: "个性签名：" + jsonObject.getString("signature"));

		// Both buttons are hidden when viewing one's own profile.
		if (UserSession.getInstance().getMemberId() == memberId) {
			addBlackButton.setVisibility(View.GONE);
			addFriendButton.setVisibility(View.GONE);
		} else {
			// relateState 0 shows both buttons. 1 disables follow and relabels it, and 2 hides
			// follow and disables blacklist. Any other value keeps the layout's default button
			// states.
			if (jsonObject.getIntValue("relateState") == 0) {
				addBlackButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.VISIBLE);

			} else if (jsonObject.getIntValue("relateState") == 1) {
				addBlackButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.VISIBLE);
				addFriendButton.setEnabled(false);
				addFriendButton.setText("已关注");

			} else if (jsonObject.getIntValue("relateState") == 2) {
				addBlackButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.GONE);
				addBlackButton.setEnabled(false);
				addBlackButton.setText("已加入黑名单");
			}
		}
	}

	/**
	 * Sends the same phonenum and memberid pair as the profile request, with tag 1.
	 */
	private void addFriend() {

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		param.add(new BasicNameValuePair("memberid", "" + memberId));

		postRequest("member/concern", param, 1);
	}

	/**
	 * Sends the same parameters as addFriend, with tag 2.
	 */
	private void addBlack() {

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		param.add(new BasicNameValuePair("memberid", "" + memberId));

		postRequest("member/black", param, 2);
	}

	/**
	 * 发送POST请求
	 *
	 * @param url
	 * @param params
	 */
	private void postRequest(String url, List<NameValuePair> params,
							 final Object tag) {

		RequestParams requestParams = new RequestParams();
		if (params != null) {
			requestParams.addBodyParameter(params);
		}

		// 如果已经登陆过，就带上用户的Token，这样就可以对服务器的请求进行校验了
		if (!TextUtils.isEmpty(PreferenceUtils
				.getString(context, "token"))) {
			requestParams.addBodyParameter("token",
					PreferenceUtils.getString(context, "token"));
		}

		LogUtils.info("发送到服务器：",
				params == null ? "" : params.toString());
		BaseActivity
				.getHttpUtils(context)
				.send(HttpRequest.HttpMethod.POST, ApiConfig.getInstance().getBaseUrl() + url,
						requestParams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// Failures of all three request types go to onRequestFailed, which
								// shows one fixed toast whatever the code and tag.
								onRequestFailed(21, "初始化失败", tag);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								LogUtils.info("服务器返回：", arg0.result);
								// The loading dialog is hidden before the reply is handled, which
								// may dismiss the main dialog.
								hideLoading();
								handleResponse(arg0.result, tag);
							}

							@Override
							public void onStart() {
								showLoading();
							}

						});
	}

	/**
	 * 处理服务器返回数据，tag 区分请求类型
	 *
	 * @param reponse
	 */

	public void handleResponse(String reponse, Object tag) {

		// 如果是查询信息
		if (Integer.valueOf(0) == tag) {
			// A reply counts as an error when its raw text contains "errCode" anywhere, and it is
			// shown as "errMsg(errCode)". A failed profile load closes the whole dialog.
			if (reponse != null && reponse.contains("errCode")) {
				JSONObject josnObject = JSON.parseObject(reponse);
				Toast.makeText(
						context,
						josnObject.getString("errMsg")
								+ "("
								+ josnObject
								.getString("errCode")
								+ ")",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				// Any reply without "errCode" is parsed as the profile and bound to the views.
				JSONObject josnObject = JSON.parseObject(reponse);
				bindUserInfo(josnObject);
			}

		} else if (Integer.valueOf(1) == tag) {
			// A failed follow request keeps the dialog open so the user can try again.
			if (reponse != null && reponse.contains("errCode")) {
				JSONObject josnObject = JSON.parseObject(reponse);
				Toast.makeText(
						context,
						josnObject.getString("errMsg")
								+ "("
								+ josnObject
								.getString("errCode")
								+ ")",
						Toast.LENGTH_SHORT).show();

			} else {
				// A successful follow closes the dialog.
				Toast.makeText(context, "加关注成功", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}

		} else if (Integer.valueOf(2) == tag) {
			// A failed blacklist request also keeps the dialog open.
			if (reponse != null && reponse.contains("errCode")) {
				JSONObject josnObject = JSON.parseObject(reponse);
				Toast.makeText(
						context,
						josnObject.getString("errMsg")
								+ "("
								+ josnObject
								.getString("errCode")
								+ ")",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(context, "加黑名单成功", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}

		}

	}

	/**
	 * Shows the same query-failed toast for every request.
	 */
	public void onRequestFailed(int stateCode, String error, Object tag) {
		Toast.makeText(context, "查询失败，请重试", Toast.LENGTH_SHORT).show();
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage("正在努力加载请稍后...");
		}
		// Called from each request's onStart, so the same dialog reappears for every request.
		loadingDialog.show();
	}

	public void hideLoading() {
		// Dismisses only when the dialog exists and is showing, so an extra call does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
