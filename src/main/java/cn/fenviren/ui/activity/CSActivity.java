/*
 * Customer service chat screen: it loads the user's feedback list with tag 0 and sends a new
 * message with tag 1, both through BaseActivity.post. Replies arrive in parseJsonWithTag, which
 * replaces the list for tag 0 or appends the sent text locally for tag 1; onDataLoaded then pushes
 * the list into the adapter and ends the pull refresh. The list stacks from the bottom and scrolls
 * to new rows, and pulling up reloads it.
 */
package cn.fenviren.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.CSMode;
import cn.fenviren.ui.adapter.CustomerServiceAdapter;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSActivity extends BaseActivity {
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	@ViewInject(R.id.content)
	private EditText inputEdit;

	private List<CSMode> modes;
	private CustomerServiceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customservice);
		ViewUtils.inject(this);
		setTitleText("客服");
		hideRightButton();

		initViews();

	}

	@Override
	protected void onDataLoaded(Object arg1) {
		// Tags 0 and 1 are autoboxed from the Integer cache, the same instances Integer.valueOf
		// returns, so this identity check matches by value.
		if (Integer.valueOf(0) == arg1) {
			listView.onRefreshComplete();
			if (modes != null) {
				adapter.setCsModes(modes);
			}
		}
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		// Ends the refresh spinner on a failed list load too, otherwise the pull indicator would
		// stay active.
		if (Integer.valueOf(0) == tag) {
			listView.onRefreshComplete();
		}
	}

	private void initViews() {
		// The adapter starts with an empty list; a later list load replaces modes with a new list,
		// so onDataLoaded has to hand it to the adapter again.
		modes = new ArrayList<CSMode>();
		adapter = new CustomerServiceAdapter(this, modes);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView()
				.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.getRefreshableView().setStackFromBottom(true);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			// Pull-down does nothing; only pull-up reloads, and it does so without the progress
			// dialog.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFeedback(false);
			}
		});

		loadFeedback(true);
	}

	private void loadFeedback(boolean showProgress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		// Tag 0 marks a list load, which parseJsonWithTag, onDataLoaded and onRequestFailed all
		// check for.
		post("feedback/list", params, 0, showProgress);
	}

	@Override
	public boolean parseJsonWithTag(String response, boolean genAndSaveKey,
			Object tag) {
		// The list tip is shown only when the loaded list is empty, for example when the reply is
		// empty and parseArray gives null.
		if (Integer.valueOf(0) == tag) {
			modes = JSON.parseArray(response, CSMode.class);
			if (modes == null) { // an empty reply: no feedback yet
				modes = new ArrayList<CSMode>();
			}

			if (modes != null && modes.size() != 0) {
				TextView tv = (TextView) findViewById(R.id.list_tip);
				tv.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) findViewById(R.id.list_tip);
				tv.setVisibility(View.VISIBLE);
			}
		} else if (Integer.valueOf(1) == tag) {
			CSMode mode = new CSMode();
			mode.setContent(inputEdit.getText().toString());
			mode.setCreatetime(TimeUtils.formatDate(new Date(),
					"yyyyMMddHHmmss"));
			modes.add(mode);
			adapter.setCsModes(modes);
			inputEdit.setText("");

			TextView tv = (TextView) findViewById(R.id.list_tip);
			tv.setVisibility(View.GONE);
		}
		// The base returns true, so onDataLoaded is called for both tags.
		return super.parseJsonWithTag(response, genAndSaveKey, tag);
	}

	@Override
	public void viewOnClick(View view) {
		super.viewOnClick(view);
		switch (view.getId()) {
		case R.id.btn_send:
			sendFeedback();
			break;
		}
	}

	private void sendFeedback() {
		String content = inputEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("请输入内容");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("content", content));
		// Uses the three-argument post, so sending always shows the progress dialog.
		post("feedback/add", params, 1);
	}
}
