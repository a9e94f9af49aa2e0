/*
 * Shows the signed-in user's point score and a paged list of point records, 20 rows per page.
 * initView sets the adapter on the row list of listData, registers the pull listeners, then sends
 * the score request and the first-page list request. Each list response goes first to
 * parseJsonWithTag, which parses it and replaces or extends listData. It then goes to
 * onDataLoaded, which refreshes the adapter and decides whether pulling up may load more. pageNum
 * is shared by all of these: it is raised before a next-page request and lowered again if that
 * request fails.
 */
package cn.fenviren.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Integral;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.mall.MallActivity;
import cn.fenviren.ui.adapter.IntegralAdapter;
import cn.fenviren.update.UserSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IntegralActivity extends BaseActivity {
	@ViewInject(R.id.listView)
	private PullToRefreshListView refreshListView;
	@ViewInject(R.id.tv_score)
	private TextView scoreText;
	/**
	 * Tags passed to post; the callbacks compare against them to tell the list response from the
	 * score response.
	 */
	private Integer GET_INTEGRAL = 0;
	private Integer GET_SCORE = 1;

	/**
	 * All rows loaded so far; a first-page response replaces this object, and later pages append
	 * to its row list.
	 */
	private RequestListData<Integral> listData;
	private IntegralAdapter adapter;
	/**
	 * One-based page last requested; pages hold 20 rows, matching the pagesize parameter sent in
	 * loadIntegral.
	 */
	private int pageNum = 1;

	@Override
	protected void onDataLoaded(Object tag) {
		// Runs after parseJsonWithTag has already merged the response into listData.
		if (GET_INTEGRAL == tag) {
			refreshListView.onRefreshComplete();
			if (null != listData && null != listData.getRows()) {
				// Hands the adapter the current row list, which is a new list object after a
				// first-page load.
				adapter.setIntegrals(listData.getRows());
				// Example: pageNum 2 with total 45 gives 40 < 45, so pull-up stays enabled; with
				// total 40 only pull-down remains.
				if (pageNum * 20 < listData.getTotal()) {
					refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		if (GET_INTEGRAL == tag) {
			refreshListView.onRefreshComplete();
			// Undoes the increment from onPullUpToRefresh, so the next pull-up asks for the same
			// page again.
			if (pageNum > 1) {
				pageNum--;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		setTitleText("\u79ef\u5206");
		hideRightButton();

		listData = new RequestListData<Integral>();
		listData.setRows(new ArrayList<Integral>());
		adapter = new IntegralAdapter(this, listData.getRows());
		refreshListView.getRefreshableView().setAdapter(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// pulled down: reload from the first page
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets paging and drops the old rows before requesting page 1; parseJsonWithTag
				// then swaps in the parsed response.
				pageNum = 1;
				listData = new RequestListData<Integral>();
				listData.setRows(new ArrayList<Integral>());
				loadIntegral(false);
			}

			// pulled up: load the next page if there is one
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same 20-row test as onDataLoaded; when no page is left, the spinner is stopped
				// without sending a request.
				if (pageNum * 20 < listData.getTotal()) {
					pageNum += 1;
					loadIntegral(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});

		// Both requests go out together, and only the first list load shows the progress dialog.
		loadScore();
		loadIntegral(true);
	}

	private void loadIntegral(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", "" + pageNum));
		params.add(new BasicNameValuePair("pagesize", "20"));
		post("member/integral", params, GET_INTEGRAL, isShowPd);
	}

	private void loadScore() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		post("member/score", params, GET_SCORE, false);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_exchange:
			startActivity(new Intent(this, MallActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		if (GET_INTEGRAL == tag) {
			RequestListData<Integral> result = JSON.parseObject(json, new TypeReference<RequestListData<Integral>>() {
			});
			// For pages after the first, the paging fields are copied and the new rows are
			// appended to the list the adapter already holds.
			if (null != result && pageNum > 1) {
				listData.setPage(result.getPage());
				listData.setPagesize(result.getPagesize());
				listData.setTotal(result.getTotal());
				listData.getRows().addAll(result.getRows());
			} else {
				// A null parse result keeps the previous listData, so the empty-list tip below is
				// judged on the old rows.
				if (null != result) {
					listData = result;
				}
				// The empty-list tip is only updated on first-page loads, never when appending.
				if (null == listData || null == listData.getRows() || listData.getRows().size() == 0) {
					TextView tv = (TextView) findViewById(R.id.list_tip);
					tv.setVisibility(View.VISIBLE);
				} else {
					TextView tv = (TextView) findViewById(R.id.list_tip);
					tv.setVisibility(View.GONE);
				}
			}
		} else if (GET_SCORE == tag) {
			// A null body shows the failure toast; otherwise fastjson's getIntValue yields 0 when
			// "score" is absent.
			if (null == json) {
				showToast("\u67e5\u8be2\u79ef\u5206\u5931\u8d25");
			} else {
				JSONObject object = JSON.parseObject(json);
				int score = object.getIntValue("score");
				scoreText.setText("\u79ef\u5206\u4e3a\uff1a" + score);
			}
		}

		return super.parseJsonWithTag(json, cache, tag);
	}
}
