/*
 * Lists merchants for TrystActivity in a pull-to-refresh list, paged 20 at a time through
 * activity.merchants and loadMerchantList. Clicking a merchant that has round data starts
 * TrystStartSecActivity for a result, carrying its merchant id; a merchant without it gets a toast
 * instead. The page counter is shared by the refresh callbacks and by the success and failure
 * callbacks the activity calls.
 */
package cn.fenviren.ui.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Merchant;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.MerchantAdapter;
import cn.fenviren.ui.activity.tryst.TrystActivity;
import cn.fenviren.ui.activity.tryst.TrystStartSecActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MerchantView extends LinearLayout {
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private TrystActivity activity;
	private MerchantAdapter adapter;
	/**
	 * 1-based page; pull-up increments it before loading, and setLoadDataFail reverses that.
	 */
	public int page = 1;

	public MerchantView(TrystActivity _activity) {
		super(_activity);
		activity = _activity;

		LayoutInflater.from(_activity).inflate(R.layout.view_rfood, this);

		ViewUtils.inject(this);

		setupListeners();
	}

	private void setupListeners() {
		adapter = new MerchantAdapter(activity, new ArrayList<Merchant>());

		 
		listView.getRefreshableView().setAdapter(adapter);
		// 下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				activity.merchants = new RequestListData<Merchant>();
				activity.merchants.setRows(new ArrayList<Merchant>());
				activity.loadMerchantList( page, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: at page 2 with total 45, 40 < 45 loads page 3; at page 3, 60 >= 45 ends
				// the refresh.
				if ((page * 20) < activity.merchants.getTotal()) {
					page++;
					activity.loadMerchantList( page, false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterViewid, View list_tip,
					int position, long l) {
				// Clicks do nothing while the activity holds no rows; the row is read at position
				// - 1, one below the click position.
				if(0!=activity.merchants.getRows().size()){
					// A merchant with a null round is refused with a toast instead of opening the
					// next screen.
					if(null==activity.merchants.getRows().get( position -1).getRound()){
						activity.showToast("该商户无饭局信息，请选择其他商户");
					}else{
						Intent intent = new Intent(activity, TrystStartSecActivity.class);
						intent.putExtra("merchantid", activity.merchants.getRows().get( position -1).getMerchantid());
						// The result comes back to the activity under request code 108.
						activity.startActivityForResult(intent, 108);
					}
			 
				}
			}
			
		});
	}

	public void setLoadDataSuccess(RequestListData<Merchant> data) {
		listView.onRefreshComplete();
		// Empty, null or row-less data shows the tip, clears the adapter and turns off pull-up.
		if (data != null && data.getRows() != null   && data.getRows().size()>0 ) {
			((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
			adapter.setRows(data.getRows());
			// Pull-up is allowed only while page * 20 is below the total.
			if ((page * 20) < data.getTotal()) {
				listView.setMode(Mode.BOTH);
			} else {
				listView.setMode(Mode.PULL_FROM_START);
			}
		} else {
			((TextView) findViewById(R.id.list_tip)).setVisibility(View.VISIBLE);
   		  adapter.setRows(new ArrayList<Merchant>());
   		listView.setMode(Mode.PULL_FROM_START);
		}
	}

	/**
	 * 加载数据时失败回调函数
	 */
	public void setLoadDataFail() {
		// Steps back from a failed pull-up page; page 1 stays.
		if (page > 1)
			page--;
		listView.onRefreshComplete();
	}

}
