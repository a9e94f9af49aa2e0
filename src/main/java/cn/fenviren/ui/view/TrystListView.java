/*
 * Shows the dates in a pull-to-refresh list and leaves the loading to TrystActivity. Pulling down
 * asks for page 1, pulling up asks for the next page while more rows remain, and the activity
 * answers through setLoadDataSuccess or setLoadDataFail. page is public and shared with those
 * answers, which combine it with a page size of 20 to decide whether pulling up stays on.
 */
package cn.fenviren.ui.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.fenviren.R;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.mode.Tryst;
import cn.fenviren.ui.activity.tryst.TrystActivity;
import cn.fenviren.ui.activity.tryst.TrystDetailActivity;
import cn.fenviren.ui.activity.tryst.TrystStartActivity;
import cn.fenviren.ui.adapter.TrystAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * The open dates for TrystActivity, 20 a page; picking one opens its detail, and a button starts
 * a new one.
 */
public class TrystListView extends LinearLayout {
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private TrystActivity activity;
	private TrystAdapter adapter;
	/**
	 * Page last asked for, counted from 1; it is raised before a load and lowered again by
	 * setLoadDataFail.
	 */
	public int page = 1;

	public TrystListView(TrystActivity _activity) {
		super(_activity);
		activity = _activity;
		LayoutInflater.from(_activity).inflate(R.layout.view_tryst_list, this);
		ViewUtils.inject(this);
		findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the activity, so the activity's onActivityResult receives request
				// code 108.
				activity.startActivityForResult(new Intent(activity, TrystStartActivity.class), 108);
			}
		});

		adapter = new TrystAdapter(activity, new ArrayList<Tryst>());
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				activity.loadTrystList(page, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// More pages remain while the rows up to this page are fewer than the total. With
				// a total of 45, pages 1 and 2 hold 40, so page 3 is asked for; after that 60 ≥ 45
				// stops it. Otherwise the refresh is closed at once, or the spinner would stay.
				if (activity.trysts != null && page * 20 < activity.trysts.getTotal()) {
					page++;
					activity.loadTrystList(page, false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list's pull header
				Tryst tryst = (Tryst) parent.getItemAtPosition(position);
				// Rows that carry no Tryst are skipped.
				if (tryst != null) {
					activity.startActivity(new Intent(activity, TrystDetailActivity.class).putExtra("meetid", tryst.getMeetid()));
				}
			}
		});
	}

	public void setLoadDataSuccess(RequestListData<Tryst> data) {
		listView.onRefreshComplete();
		// Missing data and an empty row list are treated alike: the tip shows and the adapter gets
		// an empty list.
		boolean empty = data == null || data.getRows() == null || data.getRows().isEmpty();
		findViewById(R.id.list_tip).setVisibility(empty ? View.VISIBLE : View.GONE);
		adapter.setTrysts(empty ? new ArrayList<Tryst>() : data.getRows());
		// Pull-up stays on only while more pages remain, using the same page * 20 test as
		// onPullUpToRefresh; otherwise only pull-down is left.
		listView.setMode(!empty && page * 20 < data.getTotal() ? PullToRefreshBase.Mode.BOTH
				: PullToRefreshBase.Mode.PULL_FROM_START);
	}

	public void setLoadDataFail() {
		// onPullUpToRefresh counted the failed page in advance, so it is taken back and the next
		// pull-up asks for it again; page 1 stays 1.
		if (page > 1)
			page--;
		listView.onRefreshComplete();
	}
}
