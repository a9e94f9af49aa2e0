/*
 * WebView that lays a thin horizontal progress bar over its top edge and updates it from page load
 * progress. The bar is hidden once loading reaches 100 and shown again on the next load.
 */
package cn.fenviren.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import cn.fenviren.util.TimeUtils;

public class ProgressWebView extends WebView {
	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Full width, 4 dp high, placed at 0,0 in the WebView's absolute layout; onScrollChanged
		// moves it.
		progressBar.setLayoutParams(new  AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TimeUtils.dpToPx(context, 4.0F), 0, 0));
		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient());
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value makes it visible and sets its progress.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	// keeps the progress bar pinned to the visible top edge while scrolling
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
        // The cast holds because the bar was given AbsoluteLayout params in the constructor.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
       progressBar.setLayoutParams(lp);
       super.onScrollChanged(l, t, oldl, oldt);  
  }  
	

}
