/*
 * Shows goods for MallActivity in a pull-to-refresh grid, using pay type 0 for the adapter, the
 * buy dialog and the detail screen. Refreshes page through activity.tradeData, calling loadGoods
 * with 1 as its first argument. The activity answers through setLoadDataSuccess or
 * setLoadDataFail, which keep the page counter in step.
 */
package cn.fenviren.ui.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.fenviren.R;
import cn.fenviren.mode.Good;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.GoodsAdapter;
import cn.fenviren.ui.adapter.GoodsAdapter.OnBuyClickListener;
import cn.fenviren.ui.activity.mall.GoodsDetailActivity;
import cn.fenviren.ui.activity.mall.MallActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *i淘 
 */
public class ITradeView extends LinearLayout {
	@ViewInject(R.id.gridView)
	private PullToRefreshGridView gridView;

	private MallActivity activity;
	private GoodsAdapter adapter;
	/**
	 * 1-based page of 20 goods, shared by the refresh, success and failure callbacks.
	 */
	public int page = 1;

	public ITradeView(MallActivity _activity) {
		super(_activity);
		activity = _activity;

		LayoutInflater.from(_activity).inflate(R.layout.view_itrade, this);

		ViewUtils.inject(this);

		setupListeners();
	}

	private void setupListeners() {
		adapter = new GoodsAdapter(activity, new ArrayList<Good>());
		adapter.setBuyListener(new OnBuyClickListener() {
			
			@Override
			public void onBuy(Good good) {
				// Buy taps open the activity's buy dialog with pay type 0.
				activity.openBuyDialog(good,0);
				
			}
		});
		adapter.setPayType(0);
		// The adapter goes on the inner GridView that the pull-to-refresh wrapper holds.
		gridView.getRefreshableView().setAdapter(adapter);
		gridView.getRefreshableView().setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterViewid, View list_tip,
					int position, long l) {
				Intent intent = new Intent(activity, GoodsDetailActivity.class);
				// The good as shown, by the raw grid position, with no header offset.
				intent.putExtra("good", (Serializable) adapterViewid.getItemAtPosition(position));
				intent.putExtra("paytype", 0);
				activity.startActivity(intent);
			}
			
		});
		// 下拉刷新
		 
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				// tradeData is replaced by an empty row list before page 1 is loaded.
				activity.tradeData = new RequestListData<Good>();
				activity.tradeData.setRows(new ArrayList<Good>());
				activity.loadGoods(1,page, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Example: page 2 with total 41 gives 40 < 41, so page 3 loads; with total 40 the
				// refresh ends.
				if ((page * 20) < activity.tradeData.getTotal()) {
					page++;
					activity.loadGoods(1,page, false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	public void setLoadDataSuccess(RequestListData<Good> data) {
		gridView.onRefreshComplete();
		// Null data or rows change nothing but the refresh indicator.
		if (data != null && data.getRows() != null) {
			adapter.setGoods(data.getRows());
			// Both pull directions stay on while page * 20 is below the total.
			if ((page * 20) < data.getTotal()) {
				gridView.setMode(Mode.BOTH);
			} else {
				gridView.setMode(Mode.PULL_FROM_START);
			}

		}
	}

	/**
	 * 加载数据时失败回调函数
	 */
	public void setLoadDataFail() {
		// Moves back from a page that failed to load; page 1 stays.
		if (page > 1)
			page--;
		gridView.onRefreshComplete();
	}

}
