package cn.fenviren.ui.activity.enjoylife;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Base of the enjoy-life screens: requests go out with requestData and their replies come back
 * to onResult; the title bar's right button starts a new post.
 */
public class ElBaseActivity extends BaseActivity {

	/**
	 * Only screens that call this get the add-post icon; the others hide the right button.
	 */
	protected void initTitleBar() {
		setRightIcon(R.drawable.ic_add_post);
	}

	public void requestData(String path, List<NameValuePair> params, Object tag) {
		post(path, params, tag);
	}

	/**
	 * By default every reply is accepted and nothing is parsed.
	 */
	public boolean onResult(String json, boolean cache, Object tag) {
		return true;
	}

	/**
	 * Routes the base class's parse hook to onResult, so subclasses override only onResult.
	 */
	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		return onResult(json, cache, tag);
	}
}
