/*
 * Drives the mall screens under Robolectric against the ServerTest server. It covers listing goods
 * by kind and adding them to the cart, buying at once with a coupon, turning the cart into orders,
 * listing red bags and coupons, and sending a logged-out user to login. Tests that need a member
 * log one in first, then build activities, click views and wait on loaded data or toasts before
 * asserting. In places the server is set to answer a path with an empty body, and the test then
 * checks that the screen keeps or clears its data. Helpers open a goods detail screen, collect
 * pull-to-refresh grids from a view tree and filter server rows down to one member.
 */
package cn.fenviren.ui.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ServerTest;
import cn.fenviren.ui.activity.WelfareActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.activity.user.MyOrderActivity;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MallTest extends ServerTest {

    /**
     * Builds the detail screen for the given goods id, passed under the "goodid" extra. It returns
     * only once the name view has text, so callers read prices and click buttons on loaded data
     * rather than on an empty layout.
     */
    private static GoodsDetailActivity detail(long goodId) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goodid", goodId)).setup().get();
        await(() -> ((TextView) detail.findViewById(R.id.good_name)).getText().length() > 0);
        return detail;
    }

    /**
     * Walks the view tree depth first and appends each PullToRefreshGridView it meets to found. It
     * does not descend into a grid it has already collected, so a grid nested inside another grid
     * would not be gathered.
     */
    private static void grids(View view, List<PullToRefreshGridView> found) {
        if (view instanceof PullToRefreshGridView) {
            found.add((PullToRefreshGridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Keeps, in their original order, the rows whose memberid equals the member's. The server's
     * order list can hold other members' rows, so a test reads its own orders through this filter.
     */
    private static List<JSONObject> mine(List<JSONObject> rows, JSONObject member) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.getLongValue("memberid") == member.getLongValue("memberid")) {
                result.add(row);
            }
        }
        return result;
    }

    @Test
    public void listsGoodsByKindAndAddsOneToTheCartFromTheList() {
        JSONObject me = loginAs("13900000001", "secret1", "小明");
        // the bag has no specs, and its answer has no spec list at all
        server.data().getJSONArray("goods").getJSONObject(1).remove("goodspecList");
        // The first tab loads two goods of the first kind, and the ticket is expected first.
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        await(() -> mall.tradeData != null && mall.tradeData.getRows().size() == 2);
        assertEquals("电影票", mall.tradeData.getRows().get(0).getGoodname());
        // Switching to the second tag loads that kind's goods into goodsData, and the wait needs
        // both rows.
        click(mall, R.id.rlTag2);
        await(() -> mall.goodsData != null && mall.goodsData.getRows().size() == 2);

        // The window can hold more than one grid, so the grid to click is picked by its content:
        // two items with the cup first. If several grids match, the last one found wins.
        List<PullToRefreshGridView> found = new ArrayList<>();
        grids(mall.getWindow().getDecorView(), found);
        GridView goods = null;
        for (PullToRefreshGridView grid : found) {
            if (grid.getRefreshableView().getAdapter().getCount() == 2
                    && "保温杯".equals(((cn.fenviren.mode.Good) grid.getRefreshableView().getAdapter().getItem(0)).getGoodname())) {
                goods = grid.getRefreshableView();
            }
        }
        // Index 0 is the first item because a GridView has no header. Its add-to-cart button opens
        // the buy dialog, which shows the price of the item's first spec.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.btn_add2cart).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("价格：39.9元", ((TextView) buy.findViewById(R.id.tv_price)).getText().toString());
        buy.findViewById(R.id.btn_confirm).performClick();
        await(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second item is the goods whose spec list was removed above. The dialog still opens
        // for it and shows its plain price of 25.
        goods.getAdapter().getView(1, null, goods).findViewById(R.id.btn_add2cart).performClick();
        assertEquals("价格：25元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_price)).getText().toString());

        // The 130 points added on the server must show as the member's points on the detail screen
        // of goods 3.
        server.addScore(me, 130, 1, "签到");
        GoodsDetailActivity points = detail(3);
        await(() -> "我的积分：130".contentEquals(((TextView) points.findViewById(R.id.tv_my_score)).getText()));
    }

    @Test
    public void buysAtOnceWithACouponThatIsThenUsedUp() {
        JSONObject me = loginAs("13900000001", "secret1", "小明");
        // The coupon object is kept so its state can be read back after the purchase.
        JSONObject coupon = server.giveBoupon(me, 1);
        GoodsDetailActivity detail = detail(1);
        // the second spec, blue, costs 42
        RadioButton blue = detail.getWindow().getDecorView().findViewById(1);
        blue.performClick();
        assertEquals("价格：42元", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        ListView coupons = detail.findViewById(R.id.boupon_list);
        await(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
        ((CheckBox) coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.use_boupon)).setChecked(true);

        // a purchase answered with nothing is no success
        server.answer("mall/buy", "");
        // The trade button opens a confirm dialog, and confirming posts the purchase. The empty
        // answer makes it fail with the failure toast, and the screen stays open.
        click(detail, R.id.btn_trade);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        // The second try gets the server's normal answer. The dialog still reads 42, the spec
        // price before the coupon is taken off.
        click(detail, R.id.btn_trade);
        assertEquals("价格：42元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(detail::isFinishing);
        // The order is billed 32 against the spec price of 42, so the coupon took 10 off. Its
        // state then turns to 1, which marks it as used.
        JSONObject order = mine(server.ordersOf(), me).get(0);
        assertEquals(32.0, order.getDoubleValue("orderAmt"), 0.001);
        assertEquals(1, coupon.getIntValue("bouponstate"));
    }

    @Test
    public void theCartShowsRemovesAndConfirmsIntoOrders() {
        JSONObject me = loginAs("13900000001", "secret1", "小明");
        // Each pair is a goods id and a count: two of goods 1, three of goods 2 and one of goods
        // 3. The toast is reset after each add so the next wait sees a fresh toast, not the
        // previous success.
        for (long[] line : new long[][] { { 1, 2 }, { 2, 3 }, { 3, 1 } }) {
            GoodsDetailActivity good = detail(line[0]);
            type(good, R.id.num, "" + line[1]);
            click(good, R.id.btn_add2cart);
            await(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        PullToRefreshListView list = cart.findViewById(R.id.listView);
        // The total label sums the counts and both kinds of price over the three lines.
        await(() -> rows(list) == 3);
        assertEquals("3份合计：50积分，154.8元", ((TextView) cart.findViewById(R.id.price_amt)).getText().toString());
        ListView view = list.getRefreshableView();
        // Position 3 is the third cart line because the pull header takes position 0. Removing it
        // drops the points to 0 while the money stays at 154.8, so that line carried all 50
        // points.
        view.getAdapter().getView(3, null, view).findViewById(R.id.btn_delete).performClick();
        await(() -> rows(list) == 2);
        assertEquals("2份合计：0积分，154.8元", ((TextView) cart.findViewById(R.id.price_amt)).getText().toString());

        // Submitting turns the two remaining lines into orders and closes the cart, so the order
        // list then shows two rows.
        click(cart, R.id.btn_submit);
        await(cart::isFinishing);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullToRefreshListView ordered = orders.findViewById(R.id.listView);
        await(() -> rows(ordered) == 2);
        ListView orderRows = ordered.getRefreshableView();
        // Row 1 is the first order after the header, and its scan-code button shows the code in a
        // dialog.
        orderRows.getAdapter().getView(1, null, orderRows).findViewById(R.id.ib_scan_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A fresh cart opened after the submit is empty and shows its tip.
        CartActivity empty = Robolectric.buildActivity(CartActivity.class).setup().get();
        await(() -> empty.findViewById(R.id.list_tip).isShown());
        // a reload answered with nothing leaves the cart as it stood
        server.answer("mall/car", "");
        pullDown(empty.findViewById(R.id.listView));
        await(() -> !server.answering());
        await(() -> true);
        // With the empty reload leaving the cart empty, submitting shows only the no-goods toast.
        click(empty, R.id.btn_submit);
        assertEquals("购物车没有商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welfareListsRedBagsAndCouponsWithTheirCode() {
        JSONObject me = loginAs("13900000001", "secret1", "小明");
        server.giveRedbag(me, 5, 1);
        server.giveBoupon(me, 1);
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        // Both tabs' data load when the screen opens: one red bag and one coupon.
        await(() -> welfare.redBagData != null && welfare.redBagData.getRows().size() == 1
                && welfare.bouponData != null && welfare.bouponData.getRows().size() == 1);
        click(welfare, R.id.rlTag2);
        ListView coupons = null;
        // The coupon list is the pull list whose first data row, at position 1 after the header,
        // is a Boupon. Lists that have no adapter yet are skipped.
        for (PullToRefreshListView list : lists(welfare.getWindow().getDecorView(), new ArrayList<>())) {
            if (list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getItem(1) instanceof cn.fenviren.mode.Boupon) {
                coupons = list.getRefreshableView();
            }
        }
        // Clicking the coupon's image opens a dialog that shows its QR code.
        coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_qr_code).isShown());
        // red bags answered with nothing leave the coupons standing
        server.answer("member/redbagList", "");
        WelfareActivity again = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        // The wait needs the server to be idle and the coupon row to be loaded again, even though
        // the red bag request failed.
        await(() -> !server.answering() && again.bouponData != null && again.bouponData.getRows().size() == 1);
        await(() -> true);
    }

    @Test
    public void withoutLoginTheMallOpensLoginAndPostsNothing() {
        // Even without a login, the detail screen loads goods 2. The dialog that is latest now is
        // kept so the end of the test can show that no new dialog opened.
        GoodsDetailActivity detail = detail(2);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Each of add-to-cart, buy and the right header button must start the login screen instead
        // of acting.
        for (int button : new int[] { R.id.btn_add2cart, R.id.btn_trade, R.id.ib_right }) {
            click(detail, button);
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        // The latest dialog is unchanged, so none of the three clicks brought up a buy dialog or a
        // progress dialog.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
