/*
 * Shows the current user's prize records as a paged pull-to-refresh list and can show a QR code
 * for a record. initView builds an empty list and adapter, sets up pull-down (reset to page 1) and
 * pull-up (next page), and loads the first page. Each page request uses tag 0: parseJsonWithTag
 * replaces or extends prizeList depending on pageNum, onDataLoaded passes the rows to the adapter
 * and sets which pull directions are allowed, and onRequestFailed rolls back the page number. A
 * record's scan action turns its order code into a QR bitmap shown in a dialog.
 */
package cn.fenviren.ui.activity.act;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.ActPrizeRecord;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.OrderAdapter;
import cn.fenviren.ui.adapter.PrizeRecordAdapter;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;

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
 * 中奖记录
 */
public class ActPrizeListActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    /**
     * Replaced by the first page of each refresh and extended by later pages; the adapter only
     * sees its rows when onDataLoaded runs.
     */
    private RequestListData<ActPrizeRecord> prizeList;
    private PrizeRecordAdapter prizeAdapter;
    /**
     * One-based page last requested, 20 rows per page; pageNum * 20 compared with the total
     * decides whether more pages exist.
     */
    private int pageNum = 1;

    @Override
    protected void onDataLoaded(Object tag) {
        if (Integer.valueOf(0).equals(tag)) {
            listView.onRefreshComplete();
            if (prizeList == null || prizeList.getRows() == null) {
                return;
            }
            prizeAdapter.setRecords(prizeList.getRows());
            // For example, total 30 on page 1 gives 20 < 30, so pull-up is enabled; on page 2, 40
            // ≥ 30 leaves only pull-down.
            if ((pageNum * 20) < prizeList.getTotal()) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onRequestFailed(Object tag, int errorCode, String errorMsg) {
        super.onRequestFailed(tag, errorCode, errorMsg);
        if (Integer.valueOf(0).equals(tag)) {
            listView.onRefreshComplete();
            // Steps back from the failed page so the next pull-up requests it again.
            if (pageNum > 1) {
                pageNum--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        ViewUtils.inject(this);

        setTitleText("活动中奖记录");
        hideRightButton();

        initView();
    }

    private void initView() {
        prizeList = new RequestListData<ActPrizeRecord>();
        prizeList.setRows(new ArrayList<ActPrizeRecord>());
        prizeAdapter = new PrizeRecordAdapter(this, prizeList.getRows());
        // The order code from the record is appended to a fixed check-in URL, encoded as a QR
        // bitmap and shown in a dialog.
        prizeAdapter.setListener(new OrderAdapter.OnPrizeApplyListener() {
            @Override
            public void onScanCode(String orderCode) {
                String url = "http://www.activityhost.example/index.php?c=qrcode&a=activitycheck&stype=0007&id=" + orderCode;
                Bitmap bitmap = TimeUtils.createQrCode(url);
                showQrCodeDialog(bitmap);
            }
        });
        listView.getRefreshableView().setAdapter(prizeAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The old rows stay on screen until the new page reaches onDataLoaded, because the
                // adapter keeps the previous list until then.
                pageNum = 1;
                prizeList = new RequestListData<ActPrizeRecord>();
                prizeList.setRows(new ArrayList<ActPrizeRecord>());
                loadPrizeRecords(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if ((pageNum * 20) < prizeList.getTotal()) {
                    pageNum++;
                    loadPrizeRecords(false);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
        // Pull-up stays off until a loaded page shows that more rows exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadPrizeRecords(true);
    }

    private void loadPrizeRecords(boolean showPd) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("pagenum", pageNum + ""));
        params.add(new BasicNameValuePair("pagesize", "20"));
        post("activity/prize", params, 0, showPd);
    }

    @Override
    public boolean parseJsonWithTag(String content, boolean isError, Object tag) {
        if (Integer.valueOf(0).equals(tag)) {
            RequestListData<ActPrizeRecord> id = JSON.parseObject(content,
                new TypeReference<RequestListData<ActPrizeRecord>>() {
                });

            // The first page replaces the whole list (an unparsable reply keeps it); later pages
            // are appended, and page, pagesize and total are updated from the reply.
            if (id == null
                || pageNum <= 1) { // refresh
                if (id != null) {
                    prizeList = id;
                }
                if (prizeList == null || prizeList.getRows() == null
                    || prizeList.getRows().size() == 0) {
                    // The tip view is looked up on each reply rather than injected and is shown
                    // only when the first page has no rows.
                    TextView tv = (TextView) findViewById(R.id.list_tip);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    TextView tv = (TextView) findViewById(R.id.list_tip);
                    tv.setVisibility(View.GONE);
                }
            } else { // load more
                prizeList.setPage(id.getPage());
                prizeList.setPagesize(id.getPagesize());
                prizeList.setTotal(id.getTotal());
                prizeList.getRows().addAll(id.getRows());
            }
        }
        return super.parseJsonWithTag(content, isError, tag);
    }

    /**
     * show order QR code
     */
    private void showQrCodeDialog(Bitmap bitmap) {
        // The dialog shows the bitmap as given, and its close button is the only action that
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_qr_code);

        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imgQrcode = (ImageView) dialog
            .findViewById(R.id.img_qr_code);
        imgQrcode.setImageBitmap(bitmap);

        dialog.show();
    }
}
