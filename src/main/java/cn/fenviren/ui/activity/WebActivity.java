package cn.fenviren.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenviren.R;
import cn.fenviren.ui.view.ProgressWebView;

public class WebActivity extends BaseActivity {

	private ProgressWebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		hideRightButton();
		Intent intent = getIntent();
		if(intent == null){//传递过来的数据为空
			finish();
		}else{//接收传递过来的参数，并加载数据
			String link = intent.getStringExtra("link");
			if(link == null || link.trim().length() == 0){
				finish();
			}else{
				setTitleText("网页浏览");
				
				webView = (ProgressWebView)findViewById(R.id.webview);
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);//启用javascript交互
				webView.setWebViewClient(new LinkWebViewClient());
				webView.setDownloadListener(new DownloadListener() {
					
					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						if(url != null && url.startsWith("http://")){
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				});
				
				webView.loadUrl(link);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent  event) {
		// Repeats of a held key are ignored, so one press steps back once; with no history left
		// the view is destroyed before finishing. False is returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			}else{
				webView.destroy();
				finish();
			}
		}
		return false;
	}

	class LinkWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps link clicks inside this
			// activity.
			view.loadUrl(url);
			return true;
		}
	
	}
	
}
