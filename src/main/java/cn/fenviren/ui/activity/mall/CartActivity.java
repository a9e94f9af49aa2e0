/*
 * Shows the signed-in user's mall cart as a paged pull-to-refresh list, totals its cash and
 * points, and lets the user delete items or confirm the whole cart as an order. Each request is
 * posted with an integer tag: 0 loads the cart, 1 confirms it, 2 deletes one item. The same tag is
 * used to route the reply in parseJsonWithTag and the failure and load callbacks. cartData is the
 * state they share, holding every row loaded so far, and pageNum records which page of 20 was last
 * asked for.
 */
package cn.fenviren.ui.activity.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.Cart;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.CartAdapter;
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
 * 商城购物车Activity
 */
public class CartActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    @ViewInject(R.id.price_amt)
    private TextView priceText;

    /**
     * Holds the rows accumulated across pages and the server's total count; it is replaced on a
     * first-page reply and grows on later pages.
     */
    private RequestListData<Cart> cartData;
    private CartAdapter adapter;
    /**
     * One-based page index; the page size of 20 is hard-coded here, in loadCart and in both paging
     * checks.
     */
    private int pageNum = 1;
    /**
     * Remembers the single item whose delete request is in flight, so the tag 2 reply knows which
     * row to drop.
     */
    private long pendingOrderId = -1; //准备删除的记录id

    @Override
    protected void onDataLoaded(Object tag) {
        if (Integer.valueOf(0) == tag) {
            listView.onRefreshComplete();
            if (cartData != null && cartData.getRows() != null && cartData.getRows().size() > 0) {
                adapter.setCarts(cartData.getRows());
                // setting the adapter again scrolls to the top, so only the first page does
                if (pageNum == 1) {
                    listView.getRefreshableView().setAdapter(adapter);
                }

                // More pages exist while the rows requested so far fall short of the total: with
                // total 45, page 2 gives 40 < 45 so pull-up stays enabled, while page 3 gives 60
                // and pull-up is turned off.
                if (pageNum * 20 < cartData.getTotal()) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                double money = 0;
                int score = 0;
                // Items with paytype 1 add to the cash sum and every other paytype adds to the
                // points sum.
                for (Cart c : cartData.getRows()) {
                    if (c.getPaytype() == 1) {
                        money += c.getOrderAmt();
                    } else {
                        score += c.getOrderAmt();
                    }
                }
                priceText.setText(cartData.getRows().size() + "份合计：" + score + "积分，" + TimeUtils.formatAmount(money) + "元");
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
            // Undoes the increment made by pull-up, so the next pull-up asks for the same page
            // again; for example, a failed move from page 2 to 3 leaves pageNum at 2.
            if (pageNum > 1) {
                --pageNum;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // Injection must follow setContentView so the annotated views exist, and must precede
        // initView, which uses them.
        ViewUtils.inject(this);
        setTitleText("购物车");
        hideRightButton();
        initView();
    }

    private void initView() {
        cartData = new RequestListData<>();
        cartData.setRows(new ArrayList<Cart>());

        // The adapter starts on the initial empty row list; later replies swap in new rows through
        // setCarts in onDataLoaded.
        adapter = new CartAdapter(CartActivity.this, cartData.getRows());
        adapter.setListener(new CartAdapter.OnDeleteListener() {
            @Override
            public void onDelete(long id) {
                removeCartItem(id);
            }
        });

        listView.getRefreshableView().setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //下拉刷新
                //设置参数
                pageNum = 1;
                // A fresh cartData with pageNum 1 makes the reply replace the list instead of
                // appending to stale rows.
                cartData = new RequestListData<>();
                cartData.setRows(new ArrayList<Cart>());
                //加载数据
                loadCart(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { //上拉加载
                //设置参数
                int count = pageNum * 20;
                if (count < cartData.getTotal()) {//如果有更多数据
                    pageNum += 1;
                    //加载数据
                    loadCart(false);
                } else {
                    // With nothing left to load, the refresh indicator must still be closed, or it
                    // stays spinning.
                    refreshView.onRefreshComplete();
                }
            }
        });

        loadCart(true);
    }

    /**
     * 加载购物车列表
     */
    private void loadCart(boolean progress) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("pagenum", "" + pageNum));
        params.add(new BasicNameValuePair("pagesize", "20"));
        params.add(new BasicNameValuePair("usepager", "false"));
        post("mall/car", params, 0, progress);
    }

    /**
     * Posts tag 2; a second delete started before the first reply overwrites pendingOrderId.
     */
    private void removeCartItem(long id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("orderid", "" + id));

        pendingOrderId = id;
        post("mall/remove", params, 2);
    }

    /**
     * Sends every loaded row as orderid-ordernum pairs joined by commas, trimming the trailing
     * comma; for example, ids 5 and 8 with quantities 2 and 1 give "5-2,8-1".
     */
    private void submitOrder() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));

        String param = "";
        for (Cart c:cartData.getRows()) {
            param += c.getOrderid() + "-" + c.getOrdernum() + ",";
        }

        if (param.endsWith(",")) {
            param = param.substring(0, param.length()-1);
        }

        params.add(new BasicNameValuePair("param", param));
        post("mall/confirm", params, 1);
    }

    /**
     * 解析请求结果
     */
    @Override
    public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
        if (Integer.valueOf(0) == tag) {
            RequestListData<Cart> data = JSON.parseObject(json, new TypeReference<RequestListData<Cart>>() {});
            // Pages after the first are appended to the rows already shown. The first page
            // replaces cartData outright; a reply that parses to nothing keeps it.
            if (data != null && pageNum > 1) {
                cartData.setPage(data.getPage());
                cartData.setPagesize(data.getPagesize());
                cartData.setTotal(data.getTotal());
                cartData.getRows().addAll(data.getRows());
            } else {
                if (data != null) {
                    cartData = data;
                }

                // On a first-page reply, the empty-list tip is shown when no rows came back and
                // hidden otherwise.
                if (cartData != null && cartData.getRows() != null && cartData.getRows().size() != 0) {
                    ((TextView) findViewById(R.id.list_tip)).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.list_tip)).setVisibility(View.VISIBLE);
                }
            }
        } else if (Integer.valueOf(1) == tag) {
            showToast("下单成功，请去订单列表看看吧");
            // A confirmed order closes the cart screen.
            finish();
        } else if (Integer.valueOf(2) == tag) {
            showToast("删除成功");

            // Only the first row matching the pending id is removed; the break right after removal
            // stops the loop from continuing over the list it just modified.
            for (Cart c : cartData.getRows()) {
                if (pendingOrderId == c.getOrderid()) {
                    cartData.getRows().remove(c); //从列表删除该商品
                    //刷新列表
                    adapter.setCarts(cartData.getRows());

                    //重新计算总价钱
                    double money = 0;
                    int score = 0;
                    for (Cart k : cartData.getRows()) {
                        if (k.getPaytype() == 1) {
                            money += k.getOrderAmt();
                        } else {
                            score += k.getOrderAmt();
                        }
                    }
                    priceText.setText(cartData.getRows().size() + "份合计：" + score + "积分，" + TimeUtils.formatAmount(money) + "元");
                    break;
                }
            }
        }
        return super.parseJsonWithTag(json, cache, tag);
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // The empty check keeps submitOrder from posting an empty param string.
                if (cartData.getRows() == null || cartData.getRows().size() == 0) {
                    showToast("购物车没有商品");
                } else {
                    submitOrder();
                }
                break;
        }
    }
}
