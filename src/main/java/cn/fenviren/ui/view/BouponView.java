/*
 * Shows coupon rows for WelfareActivity in a pull-to-refresh list and opens a QR code dialog when
 * a row's coupon is clicked. Pulling down resets the page to 1 and the activity's bouponData.
 * Pulling up asks for the next page while page times 20 is below the total. The activity answers
 * each load by calling setLoadDataSuccess or setLoadDataFail, so the page counter is state shared
 * between these callbacks and the loads.
 */
package cn.fenviren.ui.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.Boupon;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.BouponAdapter2;
import cn.fenviren.ui.adapter.BouponAdapter2.OnBouponClickListener;
import cn.fenviren.ui.activity.WelfareActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class BouponView extends LinearLayout {
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private WelfareActivity activity;
	private BouponAdapter2 adapter;
	/**
	 * Current 1-based page of 20 rows; pull-up advances it before loading, and setLoadDataFail
	 * takes it back.
	 */
	public int page = 1;

	public BouponView(WelfareActivity _activity) {
		super(_activity);
		activity = _activity;

		LayoutInflater.from(_activity).inflate(R.layout.view_welfare, this);
		ViewUtils.inject(this);

		setupListeners();
	}

	private void setupListeners() {
		adapter = new BouponAdapter2(activity, new ArrayList<Boupon>());
		adapter.setOnBouponClickListener(new OnBouponClickListener() {
			
			@Override
			public void onBouponClick(String mbouponId) {
				// The clicked coupon id is appended to a fixed address, and the whole string is
				// encoded as a QR bitmap.
				Bitmap bitmap = TimeUtils.createQrCode("http://www.welfare-app.example/index.php?c=qrcode&a=boupon&stype=0006&id=" + mbouponId);
				showQrDialog(bitmap);
			}

		});
		listView.getRefreshableView().setAdapter(adapter);
		// 下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				activity.bouponData = new RequestListData<Boupon>();
				activity.bouponData.setRows(new ArrayList<Boupon>());
				activity.loadBoupons(page, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the total from the activity's last loaded data: with page 2 and a total of
				// 45, 40 < 45, so page 3 is loaded; with a total of 40 the refresh just ends.
				if ((page * 20) < activity.bouponData.getTotal()) {
					page++;
					activity.loadBoupons(page, false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	public void setLoadDataSuccess(RequestListData<Boupon> data) {
		listView.onRefreshComplete();
		if (data != null && data.getRows() != null) {
			adapter.updateBouponList(data.getRows());
			// setting the adapter again scrolls to the top, so only the first page does
			if (page == 1) {
				listView.getRefreshableView().setAdapter(adapter);
			}
			// More pages remain while page * 20 is below the total; otherwise pull-up is turned
			// off.
			if ((page * 20) < data.getTotal()) {
				listView.setMode(Mode.BOTH);
			} else {
				listView.setMode(Mode.PULL_FROM_START);
			}
			// The tip is shown for an empty row list, and also in the else below when data or its
			// rows are null.
			if (data.getRows().size() == 0) {

				TextView tv = (TextView) findViewById(R.id.list_tip);
				tv.setVisibility(View.VISIBLE);
			} else {
				TextView tv = (TextView) findViewById(R.id.list_tip);
				tv.setVisibility(View.GONE);
			}
		} else {
			TextView tv = (TextView) findViewById(R.id.list_tip);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载数据时失败回调函数
	 */
	public void setLoadDataFail() {
		// Undoes the pull-up increment so the same page is asked for next time; page 1 is kept.
		if (page > 1)
			page--;
		listView.onRefreshComplete();
	}
	private void showQrDialog(Bitmap bitmap){
		// The dialog holds the QR image, and its close button dismisses it.
		final Dialog dialog = new Dialog(activity,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_qr_code);
		Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		ImageView imgQrcode = (ImageView) dialog.findViewById(R.id.img_qr_code);
		imgQrcode.setImageBitmap(bitmap);
		dialog.show();
	}

}
