/*
 * Lists the user's orders in pages of 20, with pull-down refresh and pull-up paging, and shows a
 * QR code dialog for an order when the adapter reports a scan request. loadOrders posts tag 0 with
 * the current pageNum. parseJsonWithTag replaces or appends orderData, onDataLoaded hands its rows
 * to OrderAdapter and picks the pull modes, and onRequestFailed rolls pageNum back. The refresh
 * listener and the reply handlers share pageNum and orderData, so each pull changes them before
 * its request goes out.
 */
package cn.fenviren.ui.activity.user;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.Order;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.OrderAdapter;
import cn.fenviren.ui.activity.BaseActivity;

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
 * 我的订单
 * 
 */
public class MyOrderActivity extends BaseActivity {

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private OrderAdapter adapter;

	private RequestListData<Order> orderData;
	/**
	 * The 1-based number of the last requested page. It is stepped up before a pull-up request and
	 * back down if that request fails.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ViewUtils.inject(this);

		setTitleText("我的订单");
		hideRightButton();

		initViews();
	}

	/** 初始化Views和数据 */
	private void initViews() {
		// Never null from here on: it is replaced only by a fresh object on pull-down or by a
		// non-null parse result.
		orderData = new RequestListData<Order>();
		orderData.setRows(new ArrayList<Order>());
		adapter = new OrderAdapter(this, orderData.getRows());
		adapter.setListener(new OrderAdapter.OnPrizeApplyListener() {

			@Override
			public void onScanCode(String orderId) {
				// The bitmap encodes a fixed address followed by the order id.
				Bitmap mBitmap = TimeUtils
						.createQrCode("http://www.shop.example/index.php?c=qrcode&a=delivery&stype=0002&id="
								+ orderId);
				showQrDialog(mBitmap);
			}
		});
		listView.getRefreshableView().setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				// Reset before loading so the page 1 reply, which takes the replace path, starts
				// from an empty list even if it fails to parse.
				orderData = new RequestListData<Order>();
				orderData.setRows(new ArrayList<Order>());
				loadOrders(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: on page 2 with a total of 45, 40 < 45, so page 3 is requested. With a
				// total of 40, nothing loads and only the spinner is stopped.
				if (pageNum * 20 < orderData.getTotal()) {
					pageNum++;
					loadOrders(false);
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		loadOrders(true);
	}

	private void showQrDialog(Bitmap bitmap) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_qr_code);

		Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});

		ImageView imgQrcode = (ImageView) dialog.findViewById(R.id.img_qr_code);
		imgQrcode.setImageBitmap(bitmap);
		dialog.show();

	}

	private void loadOrders(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));
		post("member/orderList", params, 0, isShowPd);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		if (Integer.valueOf(0) == tag) {
			RequestListData<Order> data = JSON.parseObject(json,
					new TypeReference<RequestListData<Order>>() {
					});
			// Later pages append to the existing rows. Page 1 replaces orderData; a null parse
			// keeps it.
			if (data != null && pageNum > 1) {
				orderData.setPage(data.getPage());
				orderData.setPagesize(data.getPagesize());
				orderData.setTotal(data.getTotal());
				orderData.getRows().addAll(data.getRows());
			} else {
				if (data != null) {
					orderData = data;
				}
				// The empty tip is updated only on the replace path; appended pages leave it as it
				// was.
				if (orderData == null || orderData.getRows() == null
						|| orderData.getRows().size() == 0) {
					TextView tv = (TextView) findViewById(R.id.list_tip);
					tv.setVisibility(View.VISIBLE);
				}else{
					((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
				}
			}

		}
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	protected void onDataLoaded(Object tag) {
		if (Integer.valueOf(0) == tag) {
			listView.onRefreshComplete();
			if (orderData != null && orderData.getRows() != null) {
				adapter.setOrders(orderData.getRows());
				// Pull-up is enabled only while more rows remain. For example, page 1 with a total
				// of 20 gives 20 < 20, which is false, so only pull-down stays.
				if (pageNum * 20 < orderData.getTotal()) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		if (Integer.valueOf(0) == tag) {
			listView.onRefreshComplete();
			// Undoes the pull-up increment so the next pull-up asks for the same page again. A
			// failed page 1 load leaves pageNum at 1.
			if (pageNum > 1) {
				pageNum--;
			}
		}
	}

}
