/*
 * Lists nearby merchants in pages of 20 so the user can pick where to start a meetup. initList
 * builds the pull-to-refresh list and then starts a location fix. Only a successful fix triggers
 * the first merchant request; a failure offers a retry or leaving. Tag-0 responses either replace
 * the page state (page 1) or append rows to it, and onDataLoaded rebinds the adapter and picks the
 * pull mode from how many rows remain. Tapping a merchant passes its id to TrystStartSecActivity
 * and closes this screen.
 */
package cn.fenviren.ui.activity.tryst;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.mode.Merchant;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.adapter.MerchantAdapter;
import cn.fenviren.ui.view.MyAlertDialog;
import cn.fenviren.update.UserSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发起约团
 */
public class TrystStartActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private MerchantAdapter adapter;
    /**
     * Holds the accumulated rows and the server's total; it can become null if a first-page
     * response parses to null.
     */
    private RequestListData<Merchant> merchantPage;
    /**
     * 1-based page number; the page size of 20 is repeated in the request and in the more-rows
     * checks.
     */
    private int page = 1;

    private LocationClient locationClient;
    private BDLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_start);
        ViewUtils.inject(this);

        hideRightButton();
        setTitleText("发起约团");

        initList();
    }

    @Override
    protected void onDestroy() {
        YndstvApp.getInstance().stopLocation();
        super.onDestroy();
    }

    private void initList() {
        merchantPage = new RequestListData<Merchant>();
        merchantPage.setRows(new ArrayList<>());
        adapter = new MerchantAdapter(this, merchantPage.getRows());
        listView.getRefreshableView().setAdapter(adapter);
        // a merchant picked goes on to the second step, which starts the date there
        listView.getRefreshableView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TrystStartActivity.this, TrystStartSecActivity.class);
                intent.putExtra("merchantid", ((Merchant) parent.getItemAtPosition(position)).getMerchantid());
                // FLAG_ACTIVITY_FORWARD_RESULT hands any pending result request on to the next
                // step, since this activity finishes right after.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts over at page 1 with an empty container, which the first-page
                // response then replaces.
                page = 1;
                merchantPage = new RequestListData<Merchant>();
                merchantPage.setRows(new ArrayList<>());
                requestMerchants(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // More rows exist while pages loaded times 20 is below the total, e.g. total 45:
                // page 2 gives 40 < 45, so page 3 loads, and page 3 gives 60, which stops.
                // Otherwise the spinner is cleared at once.
                if (page * 20 < merchantPage.getTotal()) {
                    page++;
                    requestMerchants(false);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });

        locationClient = ((YndstvApp) getApplication()).locationClient;

        startLocation();
    }

    public void startLocation() {
        showProgressDialog();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 5000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        YndstvApp.getInstance().locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // requestMerchants reads location, so it is stored before the request is made.
                if (msg.what == 100) {
                    location = (BDLocation) msg.obj;

                    requestMerchants(true);
                } else {
                    dismissProgressDialog();

                    MyAlertDialog tipDg = new MyAlertDialog(TrystStartActivity.this);
                    // Outside touches cannot dismiss the dialog, so the user must choose between
                    // leaving and retrying.
                    tipDg.setCancelableOnTouchOutside(false);
                    tipDg.setTitle("提示");
                    tipDg.setMessage("定位失败");
                    tipDg.addCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDg.dismiss();
                            finish();
                        }
                    });

                    tipDg.addConfirmButton("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDg.dismiss();
                            showProgressDialog();
                            // The retry restarts the same client, and the handler installed above
                            // receives the next result.
                            locationClient.start();
                        }
                    });
                }

                // The client stops after either outcome; a retry starts it again.
                locationClient.stop();
            }
        };

        locationClient.start();
    }

    private void requestMerchants(boolean isShowPd) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("pagenum", "" + page));
        params.add(new BasicNameValuePair("pagesize", "20"));
        params.add(new BasicNameValuePair("longitude", "" + location.getLongitude()));
        params.add(new BasicNameValuePair("latitude", "" + location.getLatitude()));
        // isShowPd is true only for the first load after a fix; the pull paths pass false.
        post("meet/merchantlist", params, 0, isShowPd);
    }

    @Override
    public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
        if (Integer.valueOf(0) == tag) {
            RequestListData<Merchant> merchantPage = JSON.parseObject(json,
                    new TypeReference<RequestListData<Merchant>>() {
                    });
            // Later pages merge the paging fields and append rows, while page 1 replaces the state
            // and toggles the empty-list tip.
            if (merchantPage != null && page > 1) {
                this.merchantPage.setPage(merchantPage.getPage());
                this.merchantPage.setPagesize(merchantPage.getPagesize());
                this.merchantPage.setTotal(merchantPage.getTotal());
                this.merchantPage.getRows().addAll(merchantPage.getRows());
            } else {
                // The local response variable shadows the field here, so this assignment swaps in
                // the new object.
                this.merchantPage = merchantPage;

                if (this.merchantPage != null &&
                        this.merchantPage.getRows() != null &&
                        this.merchantPage.getRows().size() != 0) {
                    TextView tv = (TextView) findViewById(R.id.list_tip);
                    tv.setVisibility(View.GONE);
                } else {
                    TextView tv = (TextView) findViewById(R.id.list_tip);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }
        return super.parseJsonWithTag(json, cache, tag);
    }

    @Override
    protected void onDataLoaded(Object tag) {
        if (Integer.valueOf(0) == tag) {
            // The pull spinner is ended whether or not rows arrived.
            listView.onRefreshComplete();

            if (merchantPage != null && merchantPage.getRows() != null) {
                // The adapter is pointed at the current rows again, since a refresh or page 1 may
                // have replaced the list object; setting the adapter again scrolls to the top, so
                // only the first page does.
                adapter.setRows(merchantPage.getRows());
                if (page == 1) {
                    listView.getRefreshableView().setAdapter(adapter);
                }
                // Mode BOTH enables pull-up loading while rows remain; otherwise only pull-down
                // refresh stays available.
                if (page * 20 < merchantPage.getTotal()) {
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

            // Rolling the page back makes the next pull-up ask for the same page again; page 1 is
            // never reduced.
            if (page > 1) {
                page--;
            }
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
    }
}
