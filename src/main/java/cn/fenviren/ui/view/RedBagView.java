/*
 * Shows red bag rows for WelfareActivity in a pull-to-refresh list, paged 20 at a time through
 * activity.redBagData and loadRedBags. The activity reports each load back through
 * setLoadDataSuccess or setLoadDataFail, which move the shared page counter and set the refresh
 * mode.
 */
package cn.fenviren.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.RedBag;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.RedBagAdapter;
import cn.fenviren.ui.activity.WelfareActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class RedBagView extends LinearLayout {
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private WelfareActivity activity;
	private RedBagAdapter adapter;
	/**
	 * 1-based page; pull-down sets it to 1, pull-up adds one, and failure takes one back.
	 */
	public int page = 1;

	public RedBagView(WelfareActivity _activity) {
		super(_activity);
		activity = _activity;

		LayoutInflater.from(_activity).inflate(R.layout.view_welfare, this);

		ViewUtils.inject(this);

		setupListeners();
	}

	private void setupListeners() {
		adapter = new RedBagAdapter(activity, new ArrayList<RedBag>());

		 
		listView.getRefreshableView().setAdapter(adapter);
		// 下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// Starts redBagData over with an empty row list before page 1 is loaded.
				activity.redBagData = new RequestListData<RedBag>();
				activity.redBagData.setRows(new ArrayList<RedBag>());
				activity.loadRedBags( page, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: at page 1 with total 20, 20 < 20 is false, so nothing loads and the
				// refresh ends.
				if ((page * 20) < activity.redBagData.getTotal()) {
					page++;
					activity.loadRedBags( page, false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	public void setLoadDataSuccess(RequestListData<RedBag> data) {
		listView.onRefreshComplete();
		if (data != null && data.getRows() != null ) {
		 
			adapter.setRows(data.getRows());
			// setting the adapter again scrolls to the top, so only the first page does
			if (page == 1) {
				listView.getRefreshableView().setAdapter(adapter);
			}
			// Pull-up stays available only while page * 20 is below the total.
			if ((page * 20) < data.getTotal()) {
				listView.setMode(Mode.BOTH);
			} else {
				listView.setMode(Mode.PULL_FROM_START);
			}
			// An empty row list shows the tip; null data or rows show it too, in the else below.
			if (data.getRows().size() == 0) {
		
				TextView tv = (TextView) findViewById(R.id.list_tip);
				tv.setVisibility(View.VISIBLE);
			}else{
				TextView tv = (TextView)findViewById(R.id.list_tip);
				tv.setVisibility(View.GONE);
			}
		}else{
  			TextView tv = (TextView) findViewById(R.id.list_tip);
			tv.setVisibility(View.VISIBLE);
  		}
	}

	/**
	 * 加载数据时失败回调函数
	 */
	public void setLoadDataFail() {
		// Keeps the next pull-up on the page that failed; page 1 is never lowered.
		if (page > 1)
			page--;
		listView.onRefreshComplete();
	}

}
