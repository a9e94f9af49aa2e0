/*
 * Shows the signed-in user's posts as EnjoyLife rows in pages of 20, with pull-down to reload and
 * pull-up to fetch the next page. loadShares posts tag 0 for pageNum, and parseJsonWithTag keeps
 * the result in shareData. onDataLoaded passes its rows to EnjoyLifeAdapter and sets the pull
 * modes, and onRequestFailed steps pageNum back after a failed pull-up. A page beyond the first is
 * requested only while pageNum times 20 is below the reply's total.
 */
package cn.fenviren.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.mode.EnjoyLife;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.EnjoyLifeAdapter;
import cn.fenviren.ui.activity.BaseActivity;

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
 * 我的发帖
 * 
 */
public class MyPostActivity extends BaseActivity {

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private EnjoyLifeAdapter adapter;

	private RequestListData<EnjoyLife> shareData;
	/**
	 * A 1-based page number, sent as pagenum; it also decides in parseJsonWithTag whether a reply
	 * appends or replaces.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		ViewUtils.inject(this);

		hideRightButton();
		setTitleText("我的发帖");

		initViews();
	}

	/** 初始化Views和数据 */
	private void initViews() {
		shareData = new RequestListData<EnjoyLife>();
		shareData.setRows(new ArrayList<EnjoyLife>());
		// The adapter starts with this empty list. onDataLoaded later passes whatever rows
		// shareData holds, since a page 1 reply swaps in a new object.
		adapter = new EnjoyLifeAdapter(this, shareData.getRows());
		adapter.setMyPost(false);
		listView.getRefreshableView().setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				// Cleared first so that a page 1 reply which does not parse leaves an empty list
				// rather than the old rows.
				shareData = new RequestListData<EnjoyLife>();
				shareData.setRows(new ArrayList<EnjoyLife>());
				loadShares(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: pageNum 1 with a total of 25 gives 20 < 25, so page 2 is loaded. A
				// total of 0 only stops the spinner.
				if (pageNum * 20 < shareData.getTotal()) {
					pageNum++;
					loadShares(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		loadShares(true);
	}

	private void loadShares(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));
		post("member/shareList", params, 0, isShowPd);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		if (Integer.valueOf(0) == tag) {
			RequestListData<EnjoyLife> data = JSON.parseObject(json,
					new TypeReference<RequestListData<EnjoyLife>>() {
					});
			// Pages after the first are appended. Page 1 replaces shareData (a null parse keeps
			// it) and shows the empty tip when there are no rows.
			if (data != null && pageNum > 1) {
				shareData.setPage(data.getPage());
				shareData.setPagesize(data.getPagesize());
				shareData.setTotal(data.getTotal());
				shareData.getRows().addAll(data.getRows());
			} else {
				if (data != null) {
					shareData = data;
				}
				if (shareData == null || shareData.getRows() == null
						|| shareData.getRows().size() == 0) {
					TextView tv = (TextView) findViewById(R.id.list_tip);
					tv.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
				}
			}

		}
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	protected void onDataLoaded(Object tag) {
		if (Integer.valueOf(0) == tag) {
			listView.onRefreshComplete();
			if (shareData != null && shareData.getRows() != null) {
				adapter.setItems(shareData.getRows());
				// Same rule as the pull-up check. For example, after page 2 with a total of 35, 40
				// < 35 is false, so pull-up is turned off.
				if (pageNum * 20 < shareData.getTotal()) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		if (Integer.valueOf(0) == tag) {
			listView.onRefreshComplete();
			// Only a failed later page is stepped back; a failed page 1 load leaves pageNum at 1.
			if (pageNum > 1) {
				pageNum--;
			}
		}
	}

}
