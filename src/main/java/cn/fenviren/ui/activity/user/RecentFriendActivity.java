/*
 * Shows a paged list of users from the member/recentFriend request, 20 per page, with pull-down
 * refresh and pull-up paging, and opens a UserInfoDialog for a tapped row. loadRecent posts tag 0
 * for pageNum. parseJsonWithTag replaces recentData on page 1 or appends later pages, onDataLoaded
 * gives the rows to UserInfoAdapter and sets the pull modes, and onRequestFailed undoes a
 * pull-up's page step. The refresh listener and these handlers share recentData and pageNum.
 */
package cn.fenviren.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.update.UserInfoDialog;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.mode.UserInfo;
import cn.fenviren.ui.adapter.UserInfoAdapter;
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
 * 最近浏览好友
 * 
 */
public class RecentFriendActivity extends BaseActivity {

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private UserInfoAdapter adapter;

	private RequestListData<UserInfo> recentData;
	/**
	 * A 1-based page number, sent as pagenum. Values above 1 make the reply append instead of
	 * replace.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_friend);
		ViewUtils.inject(this);

		setTitleText("最近浏览好友");
		hideRightButton();

		initViews();
	}

	/** 初始化Views和数据 */
	private void initViews() {
		recentData = new RequestListData<UserInfo>();
		recentData.setRows(new ArrayList<UserInfo>());
		// The adapter gets rows here and again in onDataLoaded, since recentData may be replaced
		// by a new object.
		adapter = new UserInfoAdapter(this, recentData.getRows());
		listView.getRefreshableView().setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				// Cleared before the request so the page 1 reply starts from no rows even when it
				// does not parse.
				recentData = new RequestListData<UserInfo>();
				recentData.setRows(new ArrayList<UserInfo>());
				loadRecent(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: pageNum 3 with a total of 61 gives 60 < 61, so page 4 is loaded to
				// fetch the last row.
				if (pageNum * 20 < recentData.getTotal()) {
					pageNum++;
					loadRecent(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the row as shown: the list's header occupies position 0
						UserInfoDialog dialog = new UserInfoDialog(
								RecentFriendActivity.this, ((UserInfo) parent
										.getItemAtPosition(position))
										.getMemberid());
						// Each tap builds a new dialog for the tapped row's member id.
						dialog.show();
					}
				});
		loadRecent(true);
	}

	private void loadRecent(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));
		post("member/recentFriend", params, 0, isShowPd);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		if (Integer.valueOf(0) == tag) {
			RequestListData<UserInfo> data = JSON.parseObject(json,
					new TypeReference<RequestListData<UserInfo>>() {
					});
			// Pages after the first append to the list. Page 1 replaces recentData; a null parse
			// keeps it.
			if (data != null && pageNum > 1) {
				recentData.setPage(data.getPage());
				recentData.setPagesize(data.getPagesize());
				recentData.setTotal(data.getTotal());
				recentData.getRows().addAll(data.getRows());
			} else {
				if (data != null) {
					recentData = data;
				}
				// The tip is shown when page 1 comes back with no rows and hidden otherwise;
				// appended pages leave it alone.
				if (recentData == null || recentData.getRows() == null
						|| recentData.getRows().size() == 0) {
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
			if (recentData != null && recentData.getRows() != null) {
				adapter.setUsers(recentData.getRows());
				// Pull-up stays enabled only while pageNum times 20 is below the total from the
				// last reply.
				if (pageNum * 20 < recentData.getTotal()) {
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
			// Rolls back the pull-up increment so the next pull-up asks for the same page again.
			if (pageNum > 1) {
				pageNum--;
			}
		}
	}

}
