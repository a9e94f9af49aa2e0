/*
 * Shows the detail of one online activity and a paged list of its sign-ups, and lets the user sign
 * up with a name, phone number and remark. The detail comes from a serialized ActMode extra or is
 * fetched by id with tag 0; showDetail then fills the views and starts the sign-up list. Pages of
 * twenty are requested with tag 1, merged into joinData in parseJsonWithTag, and pushed to the
 * adapter in onDataLoaded, which also decides whether pulling up can load more. A sign-up is
 * posted with tag 2 and clears the form on success; a failed page request steps pageNum back so it
 * can be retried.
 */
package cn.fenviren.ui.activity.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.ShareUtils;
import cn.fenviren.mode.ActMode;
import cn.fenviren.mode.OnlineJoin;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.OnlineJoinAdapter;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.view.MyListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity - 线上活动详情
 *
 */
public class ActOnlineDetailActivity extends BaseActivity {

	@ViewInject(R.id.scroll_refresh_view)
	PullToRefreshScrollView refreshScrollView;
	@ViewInject(R.id.join_list)
	private MyListView joinList;

	@ViewInject(R.id.name)
	private EditText nameInput;
	@ViewInject(R.id.phone)
	private EditText phoneInput;
	@ViewInject(R.id.remark)
	private EditText remarkInput;

	@ViewInject(R.id.act_title)
	private TextView titleView;
	@ViewInject(R.id.status)
	private TextView statusView;
	@ViewInject(R.id.date)
	private TextView dateView;
	@ViewInject(R.id.description)
	private TextView descriptionView;
	@ViewInject(R.id.rule)
	private TextView ruleView;
	@ViewInject(R.id.activitywelfare)
	private TextView welfareView;
	@ViewInject(R.id.activityprize)
	private TextView prizeView;

	/**
	 * 活动id；
	 */
	private long activityId;
	/**
	 * Activity being shown; null until the intent or the tag 0 response provides it, and every
	 * list and sign-up request reads its id.
	 */
	private ActMode activity;

	private OnlineJoinAdapter joinAdapter;
	/**
	 * Accumulated sign-up pages, replaced on page 1 and appended to afterwards.
	 */
	private RequestListData<OnlineJoin> joinData;
	/**
	 * 1-based page last requested, with 20 rows per page in every paging check.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_online_detail);
		ViewUtils.inject(this);
		setTitleText("活动详情");
		hideRightButton();

		// An ActMode extra is shown directly; otherwise the "activityid" extra is fetched, and its
		// -1 default closes the screen.
		activity = (ActMode) getIntent().getSerializableExtra("actmode");
		if (activity == null) {
			activityId = getIntent().getLongExtra("activityid", -1);
			if (activityId == -1) {
				finish();
			} else {
				loadDetail(activityId);
			}
		} else {
			showDetail();
		}
	}

	/**
	 * Runs once the activity is known; state values 0, 1 and 2 map to not started, in progress and
	 * ended, and any other value leaves the status text unchanged.
	 */
	private void showDetail() {
		titleView.setText(activity.getActivitytitle());
		if (activity.getActivitystate() == 0) {
			statusView.setText("未开始");
		} else if (activity.getActivitystate() == 1) {
			statusView.setText("进行中");
		} else if (activity.getActivitystate() == 2) {
			statusView.setText("已结束");
		}
		if (TextUtils.isEmpty(activity.getActivitydate())) {
			dateView.setText("长期有效");
		} else {
			dateView.setText(activity.getActivitydate());
		}
		descriptionView.setText(activity.getActivitydesc());
		ruleView.setText(activity.getActivityrule());
		welfareView.setText(activity.getActivitywelfare());
		prizeView.setText(activity.getActivityprize());

		// The adapter is created before the first request so the page 1 response has a list to
		// fill; only this first load shows a progress dialog.
		initJoinList();
		loadJoinList(true);
		// 下拉刷新
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down starts over at page 1 with fresh data, so the next response replaces
				// the rows instead of appending.
				pageNum = 1;
				joinData = new RequestListData<OnlineJoin>();
				joinData.setRows(new ArrayList<OnlineJoin>());
				loadJoinList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// More pages exist while pageNum * 20 is below the total: 60 sign-ups on page 3
				// give 60 < 60, false, so the refresh just ends.
				if (pageNum * 20 < joinData.getTotal()) {
					pageNum++;
					loadJoinList(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Starts with an empty holder and only pull-down allowed until a response shows more rows
	 * remain.
	 */
	private void initJoinList() {
		joinData = new RequestListData<OnlineJoin>();
		if (joinData.getRows() == null) {
			joinData.setRows(new ArrayList<OnlineJoin>());
		}
		joinAdapter = new OnlineJoinAdapter(this, joinData.getRows());
		joinList.setAdapter(joinAdapter);
		// onDataLoaded switches to BOTH when further pages exist.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			submitJoin();
			break;
		case R.id.ib_right:
			if (activity == null) { // the detail has not arrived yet
				break;
			}
			// Ignored until the detail is present; the first image URL is shared when the image
			// list has one, otherwise null.
			ShareUtils.share(this, false, null, 1, activity.getActivityid(), "活动", "#活动#" + activity.getActivitytitle() + "#" + activity.getActivitytitle(),
					(activity.getImgList() != null && activity.getImgList().size() > 0) ? activity.getImgList().get(0).getActivityimgurl() : null);
			break;
		}
	}

	/**
	 * 请求活动详情
	 */
	private void loadDetail(long activityId) {
		// Response handled under tag 0 in parseJsonWithTag.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("activityid", activityId + ""));
		post("activity/detail", params, 0);
	}

	/**
	 * Sends the user's phone number with the activity id, page and page size of 20, under tag 1.
	 */
	private void loadJoinList(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("activityid", "" + activity.getActivityid()));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));

		post("activity/signupjoinList", params, 1, isShowPd);
	}

	/**
	 * 提交报名信息
	 */
	private void submitJoin() {
		// All three fields must be non-empty; the first empty one, in the order name, phone,
		// remark, gets a toast and nothing is sent.
		String nameStr = nameInput.getText().toString();
		String phoneStr = phoneInput.getText().toString();
		String remarkStr = remarkInput.getText().toString();

		if (TextUtils.isEmpty(nameStr)) {
			showToast("请输入姓名");
		} else if (TextUtils.isEmpty(phoneStr)) {
			showToast("请输入手机号");
		} else if (TextUtils.isEmpty(remarkStr)) {
			showToast("请输入备注");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
			// The account's phone number and the typed mobile number are sent as separate fields.
			params.add(new BasicNameValuePair("activityid", activity.getActivityid() + ""));
			params.add(new BasicNameValuePair("name", nameStr));
			params.add(new BasicNameValuePair("mobile", phoneStr));
			if (!TextUtils.isEmpty(remarkStr)) {
				params.add(new BasicNameValuePair("remark", remarkStr));
			}

			// Success arrives under tag 2 and clears the form.
			post("activity/signupjoin", params, 2);
		}
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		// Tags are compared by reference with cached boxed integers.
		if (Integer.valueOf(0) == tag) {
			if (TextUtils.isEmpty(json)) {
				showToast("请求活动详情失败，请重试");
				finish();
			} else {
				// A fetched detail goes through the same showDetail path as one passed in the
				// intent.
				activity = JSON.parseObject(json, ActMode.class);
				showDetail();
			}
		} else if (Integer.valueOf(1) == tag) {
			if (TextUtils.isEmpty(json)) {
				showToast("请求评论列表失败，请重试");
			} else {
				RequestListData<OnlineJoin> id = JSON.parseObject(json, new TypeReference<RequestListData<OnlineJoin>>() {
				});

				// Pages after the first are appended. Page 1 replaces joinData (a null parse keeps
				// it) and toggles the empty-list tip.
				if (id != null && pageNum > 1) {
					joinData.setPage(id.getPage());
					joinData.setPagesize(id.getPagesize());
					joinData.setTotal(id.getTotal());
					joinData.getRows().addAll(id.getRows());
				} else {
					if (id != null) {
						joinData = id;
					}
					// On page 1 an empty or missing row list shows the list_tip view; any rows
					// hide it.
					if (joinData == null || joinData.getRows() == null || joinData.getRows().size() == 0) {
						TextView tv = (TextView) findViewById(R.id.list_tip);
						tv.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
					}
				}
			}
		} else if (Integer.valueOf(2) == tag) {
			// Clearing all three fields keeps a second tap from resubmitting the same sign-up.
			showToast("参与成功，等待审核");
			nameInput.setText("");
			phoneInput.setText("");
			remarkInput.setText("");
		}
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	protected void onDataLoaded(Object tag) {
		// Stops the refresh indicator for every list response, then refreshes the adapter rows if
		// any exist.
		if (Integer.valueOf(1) == tag) {
			refreshScrollView.onRefreshComplete();
			if (joinData != null && joinData.getRows() != null) {
				joinAdapter.setRows(joinData.getRows());
				// With 25 sign-ups, page 1 gives 20 < 25 so pull-up is enabled; page 2 gives 40 >=
				// 25 and only pull-down remains.
				if (pageNum * 20 < joinData.getTotal()) {
					refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		// A failed list request ends the refresh and undoes the page increment above 1, so the
		// next pull-up asks for the same page again.
		if (Integer.valueOf(1) == tag) {
			refreshScrollView.onRefreshComplete();
			if (pageNum > 1) {
				pageNum--;
			}
		}
	}
}
