/*
 * Shows a paged comment list for one item and lets a signed-in user add a comment. Pull-down
 * reloads page 1, and pull-up loads the next page while pageNum*20 is below total. Each reply is
 * parsed into comments by onResult, and then onDataLoaded refreshes the adapter and sets the pull
 * modes. A successful send clears the box, sets RESULT_OK and reloads from page 1.
 */
package cn.fenviren.ui.activity.enjoylife;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.fenviren.R;
import cn.fenviren.mode.MyComment;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.adapter.CommentAdapter;
import cn.fenviren.update.UserSession;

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
 * The comments on one thing (the "relateid" extra), 20 a page, and a new one. The paths come in
 * the extras "requesturl" and "requesturllist"; without them they are the enjoy-life post's.
 */
public class ElCommentActivity extends ElBaseActivity {

	/**
	 * Request tags. onResult and onDataLoaded compare them with equals, so the boxed value, not
	 * identity, picks the branch.
	 */
	private static final Integer LIST = 0;
	private static final Integer SEND = 1;

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	@ViewInject(R.id.et_comment)
	private EditText commentEdit;

	private CommentAdapter adapter;
	private List<MyComment> comments = new ArrayList<MyComment>();
	private String relateId;
	private String sendPath;
	private String listPath;
	/**
	 * The row count on the server, taken from the last parsed page. With total 45, pages 1 to 3
	 * load (20, 40, 60), and pull-up stops once pageNum*20 reaches 45 or more.
	 */
	private int total;
	/**
	 * A 1-based page shared by loading, parsing and the paging checks. It must be reset to 1
	 * before a reload, so that onResult clears the old rows.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_el_comment);
		ViewUtils.inject(this);
		setTitleText("评论");
		hideRightButton();

		relateId = getIntent().getStringExtra("relateid");
		sendPath = getIntent().getStringExtra("requesturl");
		listPath = getIntent().getStringExtra("requesturllist");
		// Only the send path is checked. If it is missing, both paths are replaced, even a list
		// path that was given; if it is present, the list path is used as given.
		if (sendPath == null) {
			sendPath = "share/comment";
			listPath = "share/commentList";
		}
		adapter = new CommentAdapter(this, comments);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				loadComments(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// More pages exist while the rows loaded so far (pageNum*20) are fewer than total.
				// Otherwise the pull indicator still has to be completed, or it keeps spinning.
				if (pageNum * 20 < total) {
					pageNum++;
					loadComments(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		// The first load passes true to show progress; pulls pass false, since the pull indicator
		// already shows it.
		loadComments(true);
	}

	private void loadComments(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("relateid", relateId));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));
		// Calls post directly with the LIST tag and the progress flag, because requestData takes
		// no such flag.
		post(listPath, params, LIST, isShowPd);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		if (v.getId() != R.id.btn_send) {
			return;
		}
		String content = commentEdit.getText().toString().trim();
		// Login is checked before the content, so a signed-out user with an empty box is sent to
		// log in rather than shown the toast.
		if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (TextUtils.isEmpty(content)) {
			showToast("请输入评论内容");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
			params.add(new BasicNameValuePair("relateid", relateId));
			params.add(new BasicNameValuePair("commentcontent", content));
			// Sent with SEND through requestData, so its reply also reaches onResult, which only
			// acts on LIST.
			requestData(sendPath, params, SEND);
		}
	}

	@Override
	public boolean onResult(String json, boolean cache, Object tag) {
		if (LIST.equals(tag)) {
			RequestListData<MyComment> data = JSON.parseObject(json, new TypeReference<RequestListData<MyComment>>() {
			});
			// Page 1 means a fresh load, so earlier rows are dropped before adding; later pages
			// append.
			if (pageNum == 1) {
				comments.clear();
			}
			// A reply that cannot be parsed, or has no rows, leaves total unchanged, so paging
			// goes on from the previous total.
			if (data != null && data.getRows() != null) {
				comments.addAll(data.getRows());
				total = data.getTotal();
			}
		}
		return true;
	}

	@Override
	protected void onDataLoaded(Object tag) {
		if (LIST.equals(tag)) {
			listView.onRefreshComplete();
			adapter.setComments(comments);
			// Pull-up is offered only while rows remain. With total 30, page 1 gives 20 < 30 (both
			// modes), and page 2 gives 40 < 30 false (pull-down only).
			listView.setMode(pageNum * 20 < total ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			// Any tag other than LIST is the send reply. RESULT_OK tells the caller a comment was
			// added, and the list then reloads from page 1.
			setResult(RESULT_OK);
			commentEdit.setText("");
			pageNum = 1;
			loadComments(false);
		}
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		// Completes a pending pull indicator for both tags, so this also runs after a failed send.
		listView.onRefreshComplete();
	}
}
