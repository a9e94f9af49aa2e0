/*
 * Shows the member's footprint list in pages of 20 with pull-to-refresh. loadFootprints posts the
 * current pageNum with tag 0. parseJsonWithTag replaces footprintPage for page 1 or appends a
 * later page's rows, and onDataLoaded gives the rows to the adapter and turns pull-up on only
 * while more pages remain. A failed page request rolls pageNum back so the next pull-up retries
 * that page.
 */
package cn.fenviren.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.mode.Footprint;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.FootprintAdapter;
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
 * 足迹
 */
public class FootprintActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private FootprintAdapter adapter;
    /**
     * Rows of every page loaded so far, plus the last reported total that the more-pages test
     * reads.
     */
    private RequestListData<Footprint> footprintPage;
    /**
     * Page number of the latest request, starting at 1. It is raised before a pull-up load and
     * lowered if that load fails.
     */
    private int pageNum = 1;


    @Override
    protected void onDataLoaded(Object tag) {
        if (Integer.valueOf(0) == tag) { //1.加载API
            listView.onRefreshComplete();
            // The refresh indicator has already been stopped above, so returning here only skips
            // the adapter update.
            if (footprintPage == null || footprintPage.getRows() == null) return;

            adapter.setFootprints(footprintPage.getRows());
            // With 20 rows per page and a total of 30: on page 1, 20 < 30 keeps pull-up on for
            // page 2; on page 2, 40 ≥ 30 leaves only pull-down.
            if (pageNum * 20 < footprintPage.getTotal()) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onRequestFailed(Object tag, int errCode, String errMsg) {
        super.onRequestFailed(tag, errCode, errMsg);
        if (Integer.valueOf(0) == tag) {
            listView.onRefreshComplete();
            // Undoes the pull-up increment so the failed page is requested again next time.
            if (pageNum > 1) {
                pageNum = pageNum - 1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        ViewUtils.inject(this);
        setTitleText("足迹");
        hideRightButton();
        initView();
    }

    private void initView() {
        footprintPage = new RequestListData<Footprint>();
        footprintPage.setRows(new ArrayList<Footprint>());
        adapter = new FootprintAdapter(this, footprintPage.getRows());
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // A fresh empty page is set first, so a null reply shows the empty tip instead of
                // stale rows.
                footprintPage = new RequestListData<Footprint>();
                footprintPage.setRows(new ArrayList<Footprint>());
                loadFootprints(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page only while the loaded page count times 20 is below the
                // total. Otherwise no request is made, so the indicator is ended here.
                if (pageNum * 20 < footprintPage.getTotal()) {
                    pageNum = pageNum + 1;
                    loadFootprints(false);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });

        // Only pull-down is allowed until the first reply reports a total.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Only the initial load shows a progress dialog; gesture loads pass false.
        loadFootprints(true);
    }

    private void loadFootprints(boolean isShowPd) {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        data.add(new BasicNameValuePair("pagenum", "" + pageNum));
        data.add(new BasicNameValuePair("pagesize", "20"));
        post("member/footprints", data, 0, isShowPd);
    }

    @Override
    public boolean parseJsonWithTag(String result, boolean is_from_cache, Object tag) {
        if (Integer.valueOf(0) == tag) {
            RequestListData<Footprint> id = JSON.parseObject(result, new TypeReference<RequestListData<Footprint>>() {});
            // The first page replaces the whole page object; a null reply keeps it.
            if (id == null || pageNum <= 1) {
                // Any non-null reply replaces the page, even one whose rows are null. The check
                // below then shows the empty tip, and onDataLoaded leaves the adapter unchanged.
                if (id != null) {
                    footprintPage = id;
                }
                if (footprintPage == null || footprintPage.getRows() == null || footprintPage.getRows().size() == 0) {
                    TextView tv = (TextView) findViewById(R.id.list_tip);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
                }
            } else {
                // A later page takes the new counters and appends its rows to the accumulated
                // list.
                footprintPage.setPage(id.getPage());
                footprintPage.setPagesize(id.getPagesize());
                footprintPage.setTotal(id.getTotal());
                footprintPage.getRows().addAll(id.getRows());
            }
        }
        return super.parseJsonWithTag(result, is_from_cache, tag);
    }

}
