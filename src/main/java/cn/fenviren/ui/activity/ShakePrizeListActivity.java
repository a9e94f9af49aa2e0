/*
 * Shows the user's shake prize records in a pull-to-refresh list, 20 per page. Pulling down resets
 * to page 1 and replaces the data; pulling up asks for the next page only while pageNum*20 is
 * below the total. parseJsonWithTag replaces or merges recordData, and onDataLoaded hands the rows
 * to the adapter and picks the pull mode. A record's scan action opens a dialog with a QR code
 * built from its order id.
 */
package cn.fenviren.ui.activity;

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
import cn.fenviren.mode.PrizeRecord;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.OrderAdapter;
import cn.fenviren.ui.adapter.PrizeRecordAdapter2;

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

public class ShakePrizeListActivity extends BaseActivity{
	@ViewInject(R.id.listView)
	private PullToRefreshListView prizeListView;
	private PrizeRecordAdapter2 prizeAdapter;
	private RequestListData<PrizeRecord> recordData;
	private int pageNum = 1;

	@Override
	protected void onDataLoaded(Object tag) {
		if(Integer.valueOf(0)==tag){
			prizeListView.onRefreshComplete();
			if(recordData!=null && recordData.getRows()!=null){
				prizeAdapter.setRecords(recordData.getRows());
				// Pull-up stays enabled only while records remain. With a total of 45, page 1
				// gives 20 < 45 and allows both directions; page 3 gives 60, which allows only
				// pull-down.
				if(pageNum * 20 < recordData.getTotal()){
					prizeListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					prizeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	}
	
	@Override
	public void onRequestFailed(Object tag, int errorCode, String errorMsg) {
		super.onRequestFailed(tag, errorCode, errorMsg);
		if(Integer.valueOf(0)==tag){
			prizeListView.onRefreshComplete();
			// A failed page is given back, so the next pull-up asks for the same page again. For
			// example, page 3 fails and pageNum returns to 2. pageNum never drops below 1.
			if (pageNum > 1) {
				-- pageNum;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint);
		ViewUtils.inject(this);
		setTitleText("摇摇乐中奖记录");
		hideRightButton();
		initView();
	}

	private void initView() {
		// 中奖记录
			recordData = new RequestListData<PrizeRecord>();
			recordData.setRows(new ArrayList<PrizeRecord>());
			prizeAdapter = new PrizeRecordAdapter2(ShakePrizeListActivity.this,
					recordData.getRows());
			prizeAdapter.setListener(new OrderAdapter.OnPrizeApplyListener() {
				
				@Override
				public void onScanCode(String orderId) {
					// The QR code encodes a fixed check address with the record's order id
					// appended.
					Bitmap bitmap = TimeUtils.createQrCode("http://www.app.example/index.php?c=qrcode&a=shakeprizecheck&stype=0005&id="+orderId);
					showQrDialog(bitmap);
				}
			});
			prizeListView.getRefreshableView()
					.setAdapter(prizeAdapter);
			prizeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Paging and data are reset before the request, so the reply, seen with
					// pageNum 1, replaces the list rather than appending to it.
					pageNum = 1;
					recordData = new RequestListData<PrizeRecord>();
					recordData.setRows(new ArrayList<PrizeRecord>());
					requestPrizes(false);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Uses the same end test as onDataLoaded; when nothing remains, the refresh
					// indicator is closed without a request.
					if (pageNum * 20 < recordData.getTotal()) {
						++pageNum;
						requestPrizes(false);
					} else {
						refreshView.onRefreshComplete();
					}
				}
			});
		prizeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The first load passes true for isShowPd; pull refreshes pass false.
		requestPrizes(true);
	}
		
	private void requestPrizes(boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", "" + pageNum));
		params.add(new BasicNameValuePair("pagesize", "20"));
		// Tag 0 ties this request to the handling in parseJsonWithTag, onDataLoaded and
		// onRequestFailed.
		post("shake/prize", params, 0, isShowPd);
	}
	
	@Override
	public boolean parseJsonWithTag(String response, boolean isFromCache,
			Object tag) {
		if (Integer.valueOf(0) == tag) {// 摇奖记录
			RequestListData<PrizeRecord> temp = JSON.parseObject(response,
					new TypeReference<RequestListData<PrizeRecord>>() {
					});
			// On page 1, or when the parse result is null, recordData is replaced outright and the
			// empty-list tip is toggled. Later pages keep the existing rows, append the new ones,
			// and take page, page size and total from the reply.
			if (temp == null || pageNum <= 1) {
				recordData = temp;
				
					if(recordData!=null && recordData.getRows()!=null && recordData.getRows().size()!=0){
						((TextView)findViewById(R.id.list_tip)).setVisibility(View.GONE);
					}else{
						TextView tv = (TextView)findViewById(R.id.list_tip);
						tv.setVisibility(View.VISIBLE);
					}
				
			} else {
				recordData.setPage(temp.getPage());
				recordData.setPagesize(temp.getPagesize());
				recordData.setTotal(temp.getTotal());
				recordData.getRows().addAll(temp.getRows());
			}
		} 
		return super.parseJsonWithTag(response, isFromCache, tag);
	}
	
	private void showQrDialog(Bitmap bitmap){
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_qr_code);
		Button btnClose = (Button)dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		ImageView imgQrcode = (ImageView)dialog.findViewById(R.id.img_qr_code);
		imgQrcode.setImageBitmap(bitmap);
		dialog.show();
	}


}
