/*
 * Runs a two-page screen: a merchant list and a list of trysts ("约"), shown in a ViewPager and
 * switched by two tags. On create it builds both page views, then starts a Baidu location request.
 * The result arrives through a Handler stored on the application singleton; that handler records
 * the location, loads the first merchant page and stops the client. Every list request goes
 * through post with tag 0 (merchants) or 1 (trysts), and that tag routes the response through
 * parseJsonWithTag, onDataLoaded or onRequestFailed to the matching view. The shared fields
 * merchants, trysts and location are read and written across these callbacks.
 */
package cn.fenviren.ui.activity.tryst;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.LogUtils;
import cn.fenviren.mode.Merchant;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.mode.Tryst;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.view.MerchantView;
import cn.fenviren.ui.view.TrystListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 码上吃
 */
public class TrystActivity extends BaseActivity {

    /** 相关商家列表对象 */
    public RequestListData<Merchant> merchants;
    /** 相关商家约列表对象 */
    public RequestListData<Tryst> trysts;

    /** ViewPager */
    @ViewInject(R.id.view_pager)
    private ViewPager pager;
    /** 相关商家View */
    private MerchantView merchantView;
    /** 相关约列表View */
    private TrystListView trystListView;

    /** 百度地位对象 */
    private LocationClient locationClient;
    /** 定位结果对象 */
    private BDLocation location;

    /** 第一个Tag对应的Icon */
    @ViewInject(R.id.ivTag1)
    private ImageView tagIcon1;
    /** 第一个Tag对应的Text */
    @ViewInject(R.id.tvTag1)
    private TextView tagText1;
    /** 第二个Tag对应的Icon */
    @ViewInject(R.id.ivTag2)
    private ImageView tagIcon2;
    /** 第二个Tag对应的Text */
    @ViewInject(R.id.tvTag2)
    private TextView tagText2;

    /** 第一页只添加一次 */
    private boolean startPagePending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst);
        // Must run after setContentView so the @ViewInject fields (pager, tag icons and texts) are
        // bound before initViewPager uses pager.
        ViewUtils.inject(this);

        // 标题
        setRightIcon(R.drawable.start_tryst);
        setTitleText("码上吃");

        // 初始化ViewPager
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        // Stops the app-wide location service before the activity goes away, so location results
        // stop arriving for this screen once it is destroyed.
        YndstvApp.getInstance().stopLocation();
        super.onDestroy();
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        int vid = v.getId();
        switch (vid) {
            // 相关商家Tag
            case R.id.rlTag1:
                pager.setCurrentItem(0);
                break;
            // 相关约Tag
            case R.id.rlTag2:
                pager.setCurrentItem(1);
                break;
            // 约管家
            case R.id.ib_right:
                // 判读用户是否登录
                if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, TrystMangerActivity.class));
                }
                break;

        }
    }

    /**
     * 初始化ViewPager，默认选择第一项
     */
    private void initViewPager() {
        List<View> pageViews = new ArrayList<View>();
        // Each view gets this activity and is used both as a pager page and as the target of
        // setLoadDataSuccess and setLoadDataFail; its public page field decides whether a response
        // is appended or replaces the list.
        merchantView = new MerchantView(this);
        trystListView = new TrystListView(this);
        pageViews.add(merchantView);
        pageViews.add(trystListView);

        TrystPagerAdapter tpagerAdapter = new TrystPagerAdapter(pageViews);
        pager.setAdapter(tpagerAdapter);
        // The first merchant load is not triggered here but by the location handler, so page 0
        // fills once a location result or failure arrives.
        pager.setOnPageChangeListener(new PageChangeListener());

        // 初始化百度地图实例
        locationClient = ((YndstvApp) getApplication()).locationClient;
        startLocation();
    }

    /**
     * 开启百度定理
     */
    public void startLocation() {
        showProgressDialog();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // The interval is in milliseconds, so 5000 means one location request every 5 seconds
        // until the client is stopped.
        int span = 5000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为5s
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        locationClient.setLocOption(option);

        // 初始化定位服务回调
        YndstvApp.getInstance().locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 100 is treated as a fix; any other code keeps the previous
                // location, which is still null on the first run, so the lists are requested with
                // coordinates 0,0.
                if (msg.what == 100) {
                    location = (BDLocation) msg.obj;
                } else {
                    showToast("定位失败，请忽略列表中的距离");
                }
                // 加载相关商家
                loadMerchantList(1, true);
                // Stopping after the first callback means the 5-second interval gives one merchant
                // load per startLocation call, not a reload every 5 seconds.
                locationClient.stop();
            }
        };
        locationClient.start();
    }

    /**
     * 加载相关商家
     * @param pagenum 第几页
     * @param isShowPd 是否显示加载对话框
     */
    public void loadMerchantList(int pagenum, boolean isShowPd) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("pagenum", pagenum + ""));
        params.add(new BasicNameValuePair("pagesize", "20"));
        // Without a location result both coordinates are sent as "0"; otherwise the double values
        // are turned into strings.
        if (location == null) {
            params.add(new BasicNameValuePair("longitude", "0"));
            params.add(new BasicNameValuePair("latitude", "0"));
        } else {
            params.add(new BasicNameValuePair("longitude", location.getLongitude() + ""));
            params.add(new BasicNameValuePair("latitude", location.getLatitude() + ""));
        }
        // Tag 0 marks this as a merchant request; parseJsonWithTag, onDataLoaded and
        // onRequestFailed use the same tag to choose the merchant list.
        post("meet/merchantlist", params, 0, isShowPd);
    }

    /**
     * 加载相关约
     * @param pagenum 第几页
     * @param isShowPd 是否显示加载对话框
     */
    public void loadTrystList(int pagenum, boolean isShowPd) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("pagenum", pagenum + ""));
        params.add(new BasicNameValuePair("pagesize", "20"));
        if (location == null) {
            params.add(new BasicNameValuePair("longitude", "0"));
            params.add(new BasicNameValuePair("latitude", "0"));
        } else {
            params.add(new BasicNameValuePair("longitude", location.getLongitude() + ""));
            params.add(new BasicNameValuePair("latitude", location.getLatitude() + ""));
        }
        // Tag 1 routes the response to the tryst list, in the same way tag 0 routes to merchants.
        post("meet/list", params, 1, isShowPd);
    }

    @Override
    public boolean parseJsonWithTag(String content, boolean isFromCache, Object tag) {
        // Compares by reference, so a match depends on the tag being the same boxed Integer that
        // Integer.valueOf returns for small values.
        if (Integer.valueOf(0) == tag) {
            RequestListData<Merchant> temps = JSON.parseObject(content,
                    new TypeReference<RequestListData<Merchant>>() {
                    });
            // Appends only when the view is past page 1. Example: merchantView.page is 2,
            // merchants holds 20 rows and the response has 20, so merchants ends with 40 rows and
            // takes page, pagesize and total from the response.
            if ((temps != null) && (merchantView.page > 1)) {
                merchants.setPage(temps.getPage());
                merchants.setPagesize(temps.getPagesize());
                merchants.setTotal(temps.getTotal());
                merchants.getRows().addAll(temps.getRows());
            } else {
                // Page 1, or a null parse result, replaces the whole list, so merchants can become
                // null here.
                merchants = temps;
            }
        } else if (Integer.valueOf(1) == tag) {
            RequestListData<Tryst> temps = JSON.parseObject(content,
                    new TypeReference<RequestListData<Tryst>>() {
                    });
            if ((temps != null) && (trystListView.page > 1)) {
                trysts.setPage(temps.getPage());
                trysts.setPagesize(temps.getPagesize());
                trysts.setTotal(temps.getTotal());
                trysts.getRows().addAll(temps.getRows());
            } else {
                trysts = temps;
            }
        }
        // The parent's return value is passed on unchanged; the fields above are set before the
        // parent handles the content.
        return super.parseJsonWithTag(content, isFromCache, tag);
    }

    @Override
    protected void onDataLoaded(Object tag) {
        if (merchantView != null && Integer.valueOf(0) == tag) {
            // Hands over the list as merged by parseJsonWithTag, which may hold rows from several
            // pages.
            merchantView.setLoadDataSuccess(merchants);
        }
        if (trystListView != null && Integer.valueOf(1) == tag) {
            trystListView.setLoadDataSuccess(trysts);
        }
    }

    @Override
    public void onRequestFailed(Object tag, int errCode, String errMsg) {
        // The parent's failure handling runs first; the tag then decides which view leaves its
        // loading state.
        super.onRequestFailed(tag, errCode, errMsg);
        if (merchantView != null && Integer.valueOf(0) == tag) {
            merchantView.setLoadDataFail();
        }
        if (trystListView != null && Integer.valueOf(1) == tag) {
            trystListView.setLoadDataFail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (cancelled) is ignored; any other result for request 108 restarts the
        // merchant list from page 1.
        if (resultCode != 0) {
            // 重新加载相关商家
            if (requestCode == 108) {
                merchantView.page = 1;
                // An empty list with a non-null rows collection replaces the old data right away,
                // before the reload's response comes back.
                merchants = new RequestListData<Merchant>();
                merchants.setRows(new ArrayList<Merchant>());
                loadMerchantList(merchantView.page, true);
            }
        }
    }

    private class TrystPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public TrystPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Only pages other than 0 are detached, so the merchant view stays in the ViewPager once
         * it has been added.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            // 第一页不移除
            if (position == 0) {
                LogUtils.debug("TrystStartActivity", "destroyItem");
            } else {
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Page 0 is added to the container only the first time; because destroyItem never
            // removes it, adding it again would add a view that already has a parent.
            if (position == 0 && startPagePending) {
                LogUtils.debug("TrystStartActivity", "instantiateItem");
                ((ViewPager) container).addView(pageViews.get(position));
                startPagePending = false;
            }
            if (position != 0) {
                ((ViewPager) container).addView(pageViews.get(position));
            }
            // The page view itself is the key object, which is what isViewFromObject checks with
            // ==.
            return pageViews.get(position);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Highlights the chosen tag (icon shown, text green) and greys out the other before
            // any loading.
            switch (arg0) {
            case 0:
                tagIcon1.setVisibility(View.VISIBLE);
                tagIcon2.setVisibility(View.GONE);
                tagText1.setTextColor(getResources().getColor(R.color.text_green));
                tagText2.setTextColor(getResources().getColor(R.color.text_black));
                // 如果该列表没有加载，先加载一次
                if (merchants != null && merchants.getRows() != null) {
                    if (merchants.getRows().size() != 0) {
                        break;
                    }
                }
                // Requests the page the merchant view currently holds, which is 1 after a reset by
                // onActivityResult.
                loadMerchantList(merchantView.page, true);
                break;
            case 1:
                tagIcon1.setVisibility(View.GONE);
                tagIcon2.setVisibility(View.VISIBLE);
                tagText1.setTextColor(getResources().getColor(R.color.text_black));
                tagText2.setTextColor(getResources().getColor(R.color.text_green));
                // 如果该列表没有加载，先加载一次
                if (trysts != null && trysts.getRows() != null) {
                    if (trysts.getRows().size() != 0) {
                        break;
                    }
                }
                // The tryst list has no load at start, so it is first requested when page 1 is
                // selected while trysts is still null or empty.
                loadTrystList(trystListView.page, true);
                break;
            }
        }

    }
}
