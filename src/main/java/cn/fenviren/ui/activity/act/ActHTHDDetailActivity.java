/*
 * Shows the detail of one activity (title, state, date, description, rule, welfare, prize) and a
 * paged list of its comments, and lets the user post a comment or share the activity. The activity
 * comes either as a serialized ActMode in the intent or, failing that, is fetched by id with tag
 * 0, after which showDetail fills the views and starts the comment list. Comment pages are
 * requested with tag 1 and twenty rows per page; parseJsonWithTag merges each page into
 * commentData, and onDataLoaded hands the rows to the adapter and picks the pull mode. Posting a
 * comment uses tag 2 and only clears the input on success.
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
import cn.fenviren.mode.MyComment;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.CommentAdapter;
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
 * Activity - 活动详情
 *
 */
public class ActHTHDDetailActivity extends BaseActivity {

	@ViewInject(R.id.scroll_refresh_view)
	PullToRefreshScrollView refreshScrollView;
	@ViewInject(R.id.comment_list)
	private MyListView commentList;
	@ViewInject(R.id.content)
	private EditText contentInput;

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
	 * 活动id
	 */
	private long activityId;
	/**
	 * Detail being shown; stays null until the intent or the tag 0 response supplies it, and
	 * showDetail, the comment calls and sharing all read it.
	 */
	private ActMode activity;

	private CommentAdapter commentAdapter;
	/**
	 * Accumulated comment pages; replaced on page 1 and appended to on later pages.
	 */
	private RequestListData<MyComment> commentData;
	/**
	 * 1-based page of comments last requested; the page size is fixed at 20 in every paging check.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_hthd_detail);
		ViewUtils.inject(this);
		setTitleText("活动详情");
		setRightIcon(R.drawable.share_tryst);

		// A passed ActMode is shown at once; otherwise a positive "activityid" extra is needed,
		// and the -1 default closes the screen.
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
	 * Called once the detail is known, either from onCreate or from the tag 0 response; it also
	 * starts the first comment request, so activity must be non-null here.
	 */
	private void showDetail() {
		titleView.setText(activity.getActivitytitle());
		// Any state other than 0, 1 or 2 leaves the status text as set in the layout.
		if (activity.getActivitystate() == 0) {
			statusView.setText("未开始");
		} else if (activity.getActivitystate() == 1) {
			statusView.setText("进行中");
		} else if (activity.getActivitystate() == 2) {
			statusView.setText("已结束");
		}
		// An empty or null date is shown as "long-term valid" (长期有效).
		if (TextUtils.isEmpty(activity.getActivitydate())) {
			dateView.setText("长期有效");
		} else {
			dateView.setText(activity.getActivitydate());
		}
		descriptionView.setText(activity.getActivitydesc());
		ruleView.setText(activity.getActivityrule());
		welfareView.setText(activity.getActivitywelfare());
		prizeView.setText(activity.getActivityprize());

		// The list is set up before the first load so the adapter exists when the page 1 response
		// arrives; the first load shows a progress dialog, later ones rely on the pull indicator.
		initCommentList();
		loadCommentList(true);
		// 下拉刷新
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling down restarts from page 1 with an empty data object, so the next
				// response replaces the list rather than appending to it.
				pageNum = 1;
				commentData = new RequestListData<MyComment>();
				commentData.setRows(new ArrayList<MyComment>());
				loadCommentList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Another page is fetched only while rows remain: with 45 comments, page 2 gives
				// 40 < 45 and page 3 is requested, while on page 3 60 >= 45 just ends the refresh.
				if (pageNum * 20 < commentData.getTotal()) {
					pageNum++;
					loadCommentList(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Creates an empty data holder, gives its row list to the adapter, and allows only pull-down
	 * until a page shows more rows exist.
	 */
	private void initCommentList() {
		commentData = new RequestListData<MyComment>();
		if (commentData.getRows() == null) {
			commentData.setRows(new ArrayList<MyComment>());
		}
		commentAdapter = new CommentAdapter(this, commentData.getRows());
		commentList.setAdapter(commentAdapter);
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			sendComment();
			break;
		case R.id.ib_right:
			if (activity == null) { // the detail has not arrived yet
				break;
			}
			// Sharing is offered only after the detail is present; the first image URL is passed
			// when the image list has entries, otherwise null.
			ShareUtils.share(this, false, null, 1, activity.getActivityid(), "活动", "#活动#" + activity.getActivitytitle() + "#" + activity.getActivitytitle(),
					(activity.getImgList() != null && activity.getImgList().size() > 0) ? activity.getImgList().get(0).getActivityimgurl() : null);
			break;
		}
	}

	/**
	 * 请求活动详情
	 */
	private void loadDetail(long activityId) {
		// Response arrives in parseJsonWithTag under tag 0.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("activityid", activityId + ""));
		post("activity/detail", params, 0);
	}

	/**
	 * 发布评论
	 */
	private void sendComment() {
		// Only a null or empty text is rejected; the content is sent as typed, without trimming.
		String contentStr = contentInput.getText().toString();
		if (TextUtils.isEmpty(contentStr)) {
			showToast("请输入内容");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
			params.add(new BasicNameValuePair("relateid", activity.getActivityid() + ""));
			params.add(new BasicNameValuePair("commentcontent", contentStr));

			post("activity/comment", params, 2);
		}
	}

	/**
	 * Requests page pageNum with 20 rows under tag 1; the flag chooses whether a progress dialog
	 * is shown.
	 */
	private void loadCommentList(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("relateid", activity.getActivityid() + ""));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));

		post("activity/commentList", params, 1, isShowPd);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		// Tags are compared by reference against Integer.valueOf, which matches when the tag is
		// the same cached boxed small integer.
		if (Integer.valueOf(0) == tag) {
			if (TextUtils.isEmpty(json)) {
				showToast("请求活动详情失败，请重试");
				// An empty detail response closes the screen, since nothing else can be shown
				// without the activity.
				finish();
			} else {
				activity = JSON.parseObject(json, ActMode.class);
				showDetail();
			}
		} else if (Integer.valueOf(1) == tag) {
			if (TextUtils.isEmpty(json)) {
				showToast("请求评论列表失败，请重试");
			} else {
				RequestListData<MyComment> id = JSON.parseObject(json, new TypeReference<RequestListData<MyComment>>() {
				});

				// Later pages are appended to the existing rows. Page 1 replaces the whole data
				// object (a null parse keeps it), and the empty tip is shown when there are no rows.
				if (id != null && pageNum > 1) {
					commentData.setPage(id.getPage());
					commentData.setPagesize(id.getPagesize());
					commentData.setTotal(id.getTotal());
					commentData.getRows().addAll(id.getRows());
				} else {
					if (id != null) {
						commentData = id;
					}
					// An empty first page, or no data at all, shows the list_tip view; any rows
					// hide it.
					if (commentData == null || commentData.getRows() == null || commentData.getRows().size() == 0) {
						TextView tv = (TextView) findViewById(R.id.list_tip);
						tv.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
					}
				}
			}
		} else if (Integer.valueOf(2) == tag) {
			// Tag 2 is the comment post; the input is cleared so the same text is not sent twice.
			showToast("评论添加成功，等待审核");
			contentInput.setText("");
		}
		// The base class's result is returned for every tag after the local handling.
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	protected void onDataLoaded(Object tag) {
		// Only the comment list reacts here: the refresh indicator stops, and pull-up is enabled
		// only while pageNum * 20 is below the total, e.g. 20 < 35 after page 1 gives BOTH.
		if (Integer.valueOf(1) == tag) {
			refreshScrollView.onRefreshComplete();
			if (commentData != null && commentData.getRows() != null) {
				commentAdapter.setComments(commentData.getRows());
				if (pageNum * 20 < commentData.getTotal()) {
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
		// A failed page request steps pageNum back, so page 3 failing returns to 2 and the next
		// pull-up asks for page 3 again; page 1 is never lowered.
		if (Integer.valueOf(1) == tag) {
			refreshScrollView.onRefreshComplete();
			if (pageNum > 1) {
				pageNum--;
			}
		}
	}
}
