/*
 * Shows the paged list of activities in a pull-to-refresh list, 20 rows per page. The fragment
 * never fetches data itself: it calls MainActivity.loadActivityList(page, 20), and MainActivity
 * reports back through onListLoaded with the page's JSON or through onRequestFailed with the
 * request tag. The field page, together with actList.getTotal(), decides whether pulling up may
 * load more. The first page is cached in NetDataHelper under key 1, so initViews can show it
 * before the fresh request returns, and tapping a row opens a detail screen chosen by the activity
 * type.
 */
package cn.fenviren.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.database.NetDataHelper;
import cn.fenviren.mode.ActMode;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.activity.MainActivity;
import cn.fenviren.ui.activity.act.ActHTHDDetailActivity;
import cn.fenviren.ui.activity.act.ActOnlineDetailActivity;
import cn.fenviren.ui.activity.act.ActPVDetailActivity;
import cn.fenviren.ui.adapter.ActAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ActListFragment extends BaseFragment{

	/**
	 * Taken from the static MainActivity.instance in onCreateView; every load request and toast
	 * goes through it.
	 */
	private MainActivity mainActivity;

	@ViewInject(R.id.ib_right)
	ImageButton rightButton;

	@ViewInject(R.id.ib_back)
	ImageButton backButton;
	@ViewInject(R.id.title)
	TextView titleView;

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	private ActAdapter adapter;

	private RequestListData<ActMode> actList;
	/**
	 * The 1-based page last requested: pull-down resets it, pull-up raises it, and onRequestFailed
	 * undoes a failed raise.
	 */
	private int page = 1;
	
	/**
	 * Called by MainActivity with a page's JSON; page 1 replaces the list (a parse failure keeps
	 * it), later pages append to it.
	 */
	public void onListLoaded(String resultJson) {
		// Stops the refresh spinner first, so it ends even when the JSON yields nothing to show.
		listView.onRefreshComplete();

		RequestListData<ActMode> newRDs = JSON.parseObject(resultJson,
				new TypeReference<RequestListData<ActMode>>() {
				});
		// A null parse on a later page also lands here, so the append branch never sees null rows.
		if (newRDs == null || page == 1) {

			if (newRDs != null) {
				actList = newRDs;
			}

			if (actList == null || actList.getRows() == null
					|| actList.getRows().size() == 0) {
				TextView tv = (TextView) getView().findViewById(R.id.list_tip);
				tv.setVisibility(View.VISIBLE);
			} else if (newRDs != null) { // kept rows are neither shown anew nor cached again
				TextView tv = (TextView) getView().findViewById(R.id.list_tip);
				tv.setVisibility(View.GONE);

				// 以下两句缓存下数据
				NetDataHelper helper = new NetDataHelper(getActivity());
				// Only the first page is cached, and each fresh first page overwrites the same
				// entry.
				if (helper.exists(1 + "")) {
					helper.update(1, resultJson);
				} else {
					helper.insert(1, resultJson);
				}
				helper.close();
			}
		} else {

			actList.setPage(newRDs.getPage());
			actList.setPagesize(newRDs.getPagesize());
			actList.setTotal(newRDs.getTotal());  // 这个得记住，不然分页计算会有问题
			actList.getRows().addAll(newRDs.getRows());
		}

		if (actList != null && actList.getRows() != null) {
			adapter.setRows(actList.getRows());
			// More pages remain while the pages loaded so far times 20 fall short of the total.
			// With a total of 45, page 2 gives 40 < 45 and pull-up stays enabled; page 3 gives 60,
			// so only pull-down remains.
			if (page * 20 < actList.getTotal()) {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	public void onRequestFailed(Object tag) {
		// Tag 2 marks the list request; failures with other tags are ignored here.
		if(Integer.valueOf(2) == tag) {
			listView.onRefreshComplete();
			// Undoes the raise made by a pull-up, so if page 3 fails, the next pull-up asks for
			// page 3 again; page 1 is never lowered.
			if(page > 1) {
				page--;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity, container, false);
		ViewUtils.inject(this, view);
		mainActivity = MainActivity.instance;

		// 页面初始化
		titleView.setText("活动");
		initViews(view);

		return view;
	}

	private void initViews(View view) {
		rightButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);

		// 显示缓存
		NetDataHelper helper = new NetDataHelper(getActivity());
		String resultJson = helper.getData(1 + "");
		helper.close();

		if (!TextUtils.isEmpty(resultJson)) {
			actList = JSON.parseObject(resultJson,
					new TypeReference<RequestListData<ActMode>>() {
					});
			if (actList == null || actList.getRows() == null
					|| actList.getRows().size() == 0) {
				TextView tv = (TextView) view.findViewById(R.id.list_tip);
				tv.setVisibility(View.VISIBLE);
				// An empty placeholder with a non-null rows list keeps the adapter and later
				// appends from working on null.
				actList = new RequestListData<ActMode>();
				actList.setRows(new ArrayList<ActMode>());
			} else {
				TextView tv = (TextView) view.findViewById(R.id.list_tip);
				tv.setVisibility(View.GONE);

				// Cached data alone never enables pull-up; that waits for a real response to set
				// the total.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			actList = new RequestListData<ActMode>();
			actList.setRows(new ArrayList<ActMode>());
			TextView tv = (TextView) view.findViewById(R.id.list_tip);
			tv.setVisibility(View.VISIBLE);
		}

		adapter = new ActAdapter(mainActivity, actList.getRows());
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starts a fresh list; the adapter keeps showing the old rows until onListLoaded
				// hands it the new ones.
				page = 1;

				actList = new RequestListData<ActMode>();
				actList.setRows(new ArrayList<ActMode>());
				mainActivity.loadActivityList(page, 20);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Past the last page, the spinner is stopped at once and no request is sent.
				if (page * 20 < actList.getTotal()) {
					page += 1;
					mainActivity.loadActivityList(page, 20);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});

		listView.getRefreshableView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row as shown; position is offset by one for the pull-to-refresh header row.
						ActMode actMode = (ActMode) parent.getItemAtPosition(position);

						// Types 0, 2 and 3 each open their own detail screen with the row
						// attached; type 1, type 4 and any other value only show a not-yet-online
						// toast.
						if (actMode.getActivitytype() == 0) {
							Intent intent = new Intent(mainActivity,
									ActPVDetailActivity.class);
							intent.putExtra("actmode", actMode);
							startActivity(intent);
						} else if (actMode.getActivitytype() == 1) {
							mainActivity.showToast("该活动尚未上线");
						} else if (actMode.getActivitytype() == 2) {
							Intent intent = new Intent(mainActivity,
									ActHTHDDetailActivity.class);
							intent.putExtra("actmode", actMode);
							startActivity(intent);
						} else if (actMode.getActivitytype() == 3) { // 线上
							Intent intent = new Intent(mainActivity,
									ActOnlineDetailActivity.class);
							intent.putExtra("actmode", actMode);
							startActivity(intent);
						} else if (actMode.getActivitytype() == 4) {
							mainActivity.showToast("该活动尚未上线");
						} else {
							mainActivity.showToast("该活动尚未上线");
						}
					}

				});

		// A fresh first page is requested even when cached rows are already on screen.
		mainActivity.loadActivityList(page, 20);
	}

	public void viewOnClick(View v) {
	}

	public void loadIfEmpty() {
		// Requests the current page again when no rows are held, for example after a failed first
		// load.
		if (actList == null || actList.getRows() == null
				|| actList.getRows().size() == 0) {
			mainActivity.loadActivityList(page, 20);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
