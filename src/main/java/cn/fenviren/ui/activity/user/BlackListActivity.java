/*
 * Shows the member's blacklist in pages of 20 with pull-to-refresh, and lets a row be unblocked.
 * loadBlackList posts the pageNum field as pagenum with tag 0. parseJsonWithTag either replaces
 * userPage for page 1 or appends a later page's rows, and onDataLoaded hands the rows to the
 * adapter and enables pull-up only while more pages remain. An unblock from the adapter posts with
 * tag 1 and remembers the member id, so its reply can drop that row locally. If a page request
 * fails, pageNum is rolled back so a retry asks for the same page.
 */
package cn.fenviren.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.mode.UserInfo;
import cn.fenviren.ui.adapter.BlackListAdapter;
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
 * 黑名单
 */
public class BlackListActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private BlackListAdapter adapter;
    /**
     * Accumulated rows of every loaded page plus the last reported total. Pull-down replaces it
     * with an empty page before reloading.
     */
    private RequestListData<UserInfo> userPage;
    /**
     * Page number of the latest request, starting at 1. It is raised before a pull-up request and
     * lowered again if that request fails.
     */
    private int pageNum = 1;
    /**
     * Id of the most recent unblock request. The tag 1 reply reads it to find the row to remove.
     */
    private long unblockMemberId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        ViewUtils.inject(this);
        setTitleText("黑名单");
        hideRightButton();
        initView();
    }

    private void initView() {
        userPage = new RequestListData<UserInfo>();
        userPage.setRows(new ArrayList<UserInfo>());
        adapter = new BlackListAdapter(this, userPage.getRows());
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                userPage = new RequestListData<UserInfo>();
                userPage.setRows(new ArrayList<UserInfo>());
                loadBlackList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // More pages exist while the loaded page count times 20 is below the total. With a
                // total of 45, page 2 covers 40 rows, so page 3 is loaded; page 3 covers 60, so
                // loading stops.
                if (pageNum * 20 < userPage.getTotal()) {
                    pageNum = pageNum + 1;
                    loadBlackList(false);
                } else {
                    // No request is made here, so the refresh indicator has to be ended directly.
                    refreshView.onRefreshComplete();
                }
            }
        });

        adapter.setListener(new BlackListAdapter.OnRecoverListener() {
            @Override
            public void onRecover(long memberId) {
                unblockUser(memberId);
            }
        });

        // Only the first load shows the progress dialog. Pull gestures pass false because the list
        // already shows its own refresh indicator.
        loadBlackList(true);
    }


    private void loadBlackList(boolean isShowPd) {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        data.add(new BasicNameValuePair("pagenum", "" + pageNum));
        data.add(new BasicNameValuePair("pagesize", "20"));
        post("member/blackList", data, 0, isShowPd);
    }

    private void unblockUser(long memberId) {
        unblockMemberId = memberId;
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        data.add(new BasicNameValuePair("memberid", "" + memberId));
        post("member/blackcancel", data, 1);
    }


    @Override
    public boolean parseJsonWithTag(String result, boolean is_from_cache, Object tag) {
        if (Integer.valueOf(0) == tag) {
            RequestListData<UserInfo> id = JSON.parseObject(result, new TypeReference<RequestListData<UserInfo>>() {});
            // The first page replaces userPage; a null reply, or one without rows, keeps it.
            if (id == null || pageNum <= 1) {
                if (id != null && id.getRows() != null) {
                    userPage = id;
                }
                if (userPage == null || userPage.getRows() == null || userPage.getRows().size() == 0) {
                    TextView tv = (TextView) findViewById(R.id.list_tip);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
                }
            } else {
                // A later page updates the paging counters and appends its rows to the accumulated
                // list.
                userPage.setPage(id.getPage());
                userPage.setPagesize(id.getPagesize());
                userPage.setTotal(id.getTotal());
                userPage.getRows().addAll(id.getRows());
            }
        } else if (Integer.valueOf(1) == tag) { //1.解除绑定黑名单
            for (UserInfo userInfo : userPage.getRows()) {
                // Breaking right after the removal matters: continuing the for-each over a list
                // just modified could throw ConcurrentModificationException.
                if (userInfo.getMemberid() == unblockMemberId) {
                    userPage.getRows().remove(userInfo);
                    break;
                }
            }
            // Refreshes the adapter with the shortened list; nothing is fetched again from the
            // server.
            adapter.setUsers(userPage.getRows());
        }
        return super.parseJsonWithTag(result, is_from_cache, tag);
    }

    @Override
    protected void onDataLoaded(Object tag) {
        if (Integer.valueOf(0) == tag) { //1.加载API
            listView.onRefreshComplete();
            // Without a page there is nothing to show, and the adapter keeps its current rows.
            if (userPage == null || userPage.getRows() == null) return;
            adapter.setUsers(userPage.getRows());
            // setting the adapter again scrolls to the top, so only the first page does
            if (pageNum == 1) {
                listView.getRefreshableView().setAdapter(adapter);
            }
            // Uses the same more-pages test as pull-up: BOTH allows pulling up for the next page,
            // while PULL_FROM_START allows only a refresh.
            if (pageNum * 20 < userPage.getTotal()) {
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
            // Undoes the increment from onPullUpToRefresh so the next pull-up requests the page
            // that failed. Page 1 is never lowered.
            if (pageNum > 1) {
                pageNum = pageNum - 1;
            }
        }
    }
}
