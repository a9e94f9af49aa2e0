/*
 * Builds and shows a OnekeyShare dialog for an item identified by type and id. The image path is
 * made absolute, the text is flattened to one line and cut to 30 characters, and the link is the
 * API base URL plus main/share with type, id and shareVersion. A callback re-applies the same
 * fields for the two WeChat platforms, and a failure to show the dialog raises a toast instead of
 * throwing.
 */
package cn.fenviren.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.fenviren.R;
import cn.fenviren.update.ApiConfig;

public class ShareUtils {
    
	/**
	 * Sent as the ver parameter of every share link.
	 */
	private static int shareVersion = 332;
	
	public static void share(final Context context, boolean silent, String platform, 
							final int type, final Long id, final String title, final String content2, String imageUrl ) {
		OnekeyShare oks = new OnekeyShare();
		String imgUrl = imageUrl;
		// A null image path stays null; a relative path such as "img/a.jpg" becomes the base URL
		// followed by "img/a.jpg".
		if(imgUrl != null && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
			imgUrl = ApiConfig.getInstance().getBaseUrl()	+ imgUrl;
		}
		String tmptxt = content2;
		if(tmptxt != null) {
			tmptxt = tmptxt.replace("\r","").replace("\n", "");
		}
		// For example, a 40-character text becomes its first 30 characters plus "..", 32
		// characters in all.
		if(tmptxt != null && tmptxt.length() > 30) {
	        tmptxt = tmptxt.substring(0, 30) + "..";
		}
		final String content = tmptxt;
		
		final String imgUrl1 = imgUrl;
		
		String root = ApiConfig.getInstance().getBaseUrl();
    	// A null id is written into the link as the text "null".
    	final String linkurl = root + "main/share?type=" + type + "&id=" + id +
    			"&ver=" + shareVersion;
		
		
    	oks.setTitle(title);
		oks.setTitleUrl(linkurl);
		oks.setText(content);
		oks.setUrl(linkurl);
		oks.setComment(content);
		oks.setImageUrl(imgUrl);

		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(linkurl);
		oks.setVenueName("中国");
		oks.setVenueDescription(title);
		oks.setSilent(silent);
		oks.setEditPageBackground(View.inflate(context, R.layout.classic_platform_bg, null));
		if(platform != null) {
			oks.setPlatform(platform);
		}
		// Only for platforms named "Wechat" or "WechatMoments", this sets share type 4 and the
		// same title, text, link and image on the outgoing parameters.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (platform != null && platform.getName() != null
						&& (platform.getName().equals("Wechat") || platform.getName().equals("WechatMoments"))) {
					paramsToShare.setShareType(4);
					paramsToShare.setImageUrl(imgUrl1);
					paramsToShare.setTitle(title);
					paramsToShare.setTitleUrl(linkurl);
					paramsToShare.setText(content);
					paramsToShare.setUrl(linkurl);
				}
			}
		});

		try {
			oks.show(context);
		} catch (Exception e) {
			Toast.makeText(context, "分享功能调用失败", Toast.LENGTH_LONG).show();
		}
	}


}
