/*
 * Handles JPush broadcasts by branching on the intent action: most actions are only logged, but an
 * opened notification leads to a screen being started. For an opened notification, the JSON in
 * EXTRA_EXTRA is parsed into a MessageInfo and passed to buildJumpIntent, which picks the target
 * activity from jumptype, jumpsubtype and jumpaddr. When no target is built, the receiver starts
 * SplashActivity if MainActivity.activeFlag is zero, and otherwise starts nothing. extrasToString
 * is a logging helper that dumps every extra.
 */
package cn.fenviren.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.fenviren.util.LogUtils;
import cn.fenviren.mode.MessageInfo;
import cn.fenviren.ui.activity.MainActivity;
import cn.fenviren.ui.activity.SplashActivity;
import cn.fenviren.ui.activity.WebActivity;
import cn.fenviren.ui.activity.act.ActHTHDDetailActivity;
import cn.fenviren.ui.activity.act.ActOnlineDetailActivity;
import cn.fenviren.ui.activity.act.ActPVDetailActivity;
import cn.fenviren.ui.activity.enjoylife.EnjoyLifeItemActivity;
import cn.fenviren.ui.activity.mall.GoodsDetailActivity;
import cn.fenviren.ui.activity.tryst.TrystStartSecActivity;

import com.alibaba.fastjson.JSON;

public class JpushReceiver extends BroadcastReceiver {
	private static int maxCount = 10;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The dump runs before the action is examined, so the extras of every broadcast are
		// logged, including unhandled ones.
		LogUtils.debug("JPush",
				"[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + extrasToString(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtils.debug("JPush", "[JpushReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			LogUtils.debug("JPush", "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogUtils.debug("JPush", "[JpushReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogUtils.debug("JPush", "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);			

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogUtils.debug("JPush", "[JpushReceiver] 用户点击打开了通知");
			String param = bundle.getString(JPushInterface.EXTRA_EXTRA);
			MessageInfo pushMessage = null;
			if (!TextUtils.isEmpty(param)) {
				// An empty or missing extra leaves pushMessage null, which buildJumpIntent treats
				// the same as a message without a target.
				pushMessage = JSON.parseObject(param, MessageInfo.class);
			}
			
			Intent jumpIntent = buildJumpIntent(context, pushMessage);
			if(jumpIntent == null) {
				// A nonzero activeFlag ends handling here with nothing launched; only at zero is
				// SplashActivity used as the fallback.
				if (MainActivity.activeFlag != 0) {
					return;
				} else {
					jumpIntent = new Intent(context, SplashActivity.class);
				}
			}
			
	        // NEW_TASK is required because a receiver's Context is not an Activity; CLEAR_TOP
	        // removes activities above an existing instance of the target in its task.
	        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        context.startActivity(jumpIntent);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			LogUtils.debug("JPush", "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogUtils.warn("JPush", "[JpushReceiver]" + intent.getAction() + " connected state change to "+connected);
		} else {
			LogUtils.debug("JPush", "[JpushReceiver] Unhandled intent - " + intent.getAction());
		}	
	}

	// 打印所有的 intent extra 数据
	private static String extrasToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key :  bundle.keySet()) {
			// Each key is read with a getter matching how the value is stored: the notification id
			// as int, the connection flag as boolean, and everything else as String.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	/**
	 * 构建跳转Intent
	 */
	private Intent buildJumpIntent(Context context, MessageInfo pushMessage){
		long id = 0;
		Intent intent = null;
		// Returns null for a null message or an empty jumpaddr, so the caller falls back to its
		// default.
		if(null==pushMessage || TextUtils.isEmpty(pushMessage.getJumpaddr())){
			return null;
		}

		if(pushMessage.getJumptype()==0){
			if(pushMessage.getJumpaddr().startsWith("http://")||pushMessage.getJumpaddr().startsWith("https://")){
				intent = new Intent(context,WebActivity.class);
				intent.putExtra("link", pushMessage.getJumpaddr());
			}
		}else{
			try{
				// Every nonzero type needs a numeric jumpaddr: "123" becomes 123, while "abc"
				// throws, is logged and yields null.
				id = Long.valueOf(pushMessage.getJumpaddr());
			}catch(Exception e){
				LogUtils.error("AdJumpUitls",e.toString());
				return null;
			}
			// Types 1 to 4 map to detail screens with the id under type-specific keys. For
			// example, type 2 with subtype 2 and jumpaddr "45" opens ActHTHDDetailActivity with
			// activityid 45. An unknown type, or type 2 with a subtype other than 0, 2 or 3,
			// leaves intent null.
			switch(pushMessage.getJumptype()){
				case 1:
					intent = new Intent(context,EnjoyLifeItemActivity.class);
					intent.putExtra("shareid", id);
					break;
				case 2:
					if(pushMessage.getJumpsubtype() == 0){
						intent = new Intent(context, ActPVDetailActivity.class);
					    intent.putExtra("activityid", id);				
					}else if(pushMessage.getJumpsubtype() == 2){
						intent = new Intent(context, ActHTHDDetailActivity.class);
					    intent.putExtra("activityid", id);
					}else if( pushMessage.getJumpsubtype() == 3){
						intent = new Intent(context, ActOnlineDetailActivity.class);
					    intent.putExtra("activityid", id);
					}				
					break;
				case 3:
					intent = new Intent(context, TrystStartSecActivity.class);
					intent.putExtra("merchantid", id);
					break;
				case 4:
					intent = new Intent(context, GoodsDetailActivity.class);
					intent.putExtra("goodid", id);
					break;
			}
		}
		return intent;
	}
}
