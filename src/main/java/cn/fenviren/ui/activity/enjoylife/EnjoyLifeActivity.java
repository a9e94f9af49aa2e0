/*
 * Lists posts in pages of 20, with pull-down to reload and pull-up to load more. The first load
 * happens in onResume, not onCreate, and it runs each time the screen returns, so the list is
 * fetched again after the share screen. onResult parses a reply into posts. onDataLoaded then
 * refreshes the adapter, shows the empty tip when there are no posts, and sets the pull mode.
 */
package cn.fenviren.ui.activity.enjoylife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.fenviren.R;
import cn.fenviren.mode.EnjoyLife;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.EnjoyLifeAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 享生活: the members' posts, newest first, 20 a page.
 */
public class EnjoyLifeActivity extends ElBaseActivity {

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private EnjoyLifeAdapter adapter;
	private List<EnjoyLife> posts = new ArrayList<EnjoyLife>();
	private int total;
	/**
	 * A 1-based page shared by loading, parsing and the paging checks. It must be 1 for onResult
	 * to replace the list rather than append to it.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enjoy_life);
		ViewUtils.inject(this);
		// Puts the add icon on the right button before the title is set.
		initTitleBar();
		setTitleText("享生活");

		adapter = new EnjoyLifeAdapter(this, posts);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				loadPosts(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With total 50, page 2 gives 40 < 50, so page 3 loads; then 60 < 50 fails and the
				// indicator is only completed.
				if (pageNum * 20 < total) {
					pageNum++;
					loadPosts(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so the reply replaces what was shown instead of adding to it.
		pageNum = 1;
		loadPosts(true);
	}

	private void loadPosts(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));
		post("share/list", params, 0, isShowPd);
	}

	@Override
	public boolean onResult(String json, boolean cache, Object tag) {
		// The tag is not checked, since every request here is a list page.
		RequestListData<EnjoyLife> data = JSON.parseObject(json, new TypeReference<RequestListData<EnjoyLife>>() {
		});
		if (pageNum == 1) {
			posts.clear();
		}
		// A null reply, or one without rows, keeps the old total. On page 1 the list is already
		// cleared, so the empty tip shows.
		if (data != null && data.getRows() != null) {
			posts.addAll(data.getRows());
			total = data.getTotal();
		}
		return true;
	}

	@Override
	protected void onDataLoaded(Object tag) {
		listView.onRefreshComplete();
		adapter.setItems(posts);
		findViewById(R.id.list_tip).setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setMode(pageNum * 20 < total ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		listView.onRefreshComplete();
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		if (v.getId() == R.id.ib_right) {
			// Opens the share screen; the list is reloaded in onResume when the user returns.
			startActivity(new Intent(this, ElSharedActivity.class));
		}
	}
}
