/*
 * Tests the date screens against the test server, with the device placed by a fixed GPS fix. It
 * covers listing nearby merchants and open dates, starting a date, refusing a start when nobody is
 * logged in, and a full round in which other members join, the starter reviews them and a merchant
 * scans the date's QR code. Helpers start a date through the merchant list and time wheels, turn a
 * wheel so that its listener fires, open the first open date and review one taker. Tests switch
 * members with login between steps, so each screen built afterwards shows the data as that member
 * sees it.
 */
package cn.fenviren.ui.activity.tryst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ServerTest;
import cn.fenviren.ui.activity.MipcaActivityCapture;
import cn.fenviren.ui.activity.enjoylife.ElCommentActivity;
import cn.fenviren.mode.Merchant;
import cn.fenviren.mode.Tryst;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.view.wheel.WheelView;
import cn.fenviren.util.PasswordEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrystTest extends ServerTest {

    @Before
    public void placeTheDevice() {
        // Runs before each test, so every distance the app works out comes from the same last
        // known GPS fix, with the GPS provider enabled.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 0.001 degree of latitude is about 111 metres, which is the distance the listing test
        // expects for the nearest merchant.
        here.setLatitude(30.001);
        here.setLongitude(120.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Starts a date at the first merchant through the dates screen, at 19:30 on the day shown. */
    private void startDate(String title) {
        // Waits for the two merchants, then clicks position 1, the first merchant after the list
        // header. That click starts the start screen for a result, and the recorded intent is used
        // to build a real TrystStartSecActivity.
        TrystActivity dates = Robolectric.buildActivity(TrystActivity.class).setup().get();
        await(() -> dates.merchants != null && dates.merchants.getRows().size() == 2);
        PullToRefreshListView merchants = dates.findViewById(R.id.listView);
        merchants.getRefreshableView().performItemClick(null, 1, 0);
        Intent open = shadowOf(dates).getNextStartedActivityForResult().intent;
        TrystStartSecActivity start = Robolectric.buildActivity(TrystStartSecActivity.class, open).setup().get();
        // The time field opens a dialog of wheels. Setting 19 and 30 there makes the meeting time
        // end in 193000, as the listing test checks.
        click(start, R.id.tv_time);
        Dialog wheels = ShadowDialog.getLatestDialog();
        turned(wheels, R.id.hour, 19);
        turned(wheels, R.id.minute, 30);
        wheels.findViewById(R.id.btn_confirm).performClick();
        // Fills the title and a head count of 2, then posts the date. The screen closing marks
        // success.
        type(start, R.id.et_title, title);
        type(start, R.id.et_num, "2");
        click(start, R.id.btn_submit);
        await(start::isFinishing);
    }

    /** Turns a wheel as a hand would: its listener hears of it. */
    private static void turned(Dialog dialog, int id, int value) {
        // NumberPicker.setValue does not call the value-change listener. So the private
        // notifyChange is called by reflection with the old and new values, firing the listener as
        // a real turn would.
        WheelView wheel = dialog.findViewById(id);
        int old = wheel.getValue();
        wheel.setValue(value);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, wheel, "notifyChange",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, old),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, value));
    }

    private static Tryst firstDate(TrystActivity dates) {
        // The dates tab loads on demand, so the wait needs at least one open date before the first
        // one is taken.
        await(() -> dates.trysts != null && dates.trysts.getRows().size() > 0);
        return dates.trysts.getRows().get(0);
    }

    @Test
    public void listsTheMerchantsNearByAndTheOpenDates() {
        loginAs("13900000001", "secret1", "小明");
        TrystActivity dates = Robolectric.buildActivity(TrystActivity.class).setup().get();
        await(() -> dates.merchants != null && dates.merchants.getRows().size() == 2);
        Merchant near = dates.merchants.getRows().get(0);
        assertEquals("老街火锅", near.getMerchantname());
        assertEquals("111", near.getDistance());
        PullToRefreshListView list = dates.findViewById(R.id.listView);
        ListView rows = list.getRefreshableView();
        // Position 1 is the first merchant row, and its discount line is checked through the
        // adapter's rendered view.
        assertEquals("约团专属优惠8折", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_discount)).getText().toString());
        startDate("周末火锅");
        TrystActivity again = Robolectric.buildActivity(TrystActivity.class).setup().get();
        // rlTag2 switches to the open dates tab, where the date just started comes first.
        click(again, R.id.rlTag2);
        Tryst date = firstDate(again);
        assertEquals("老街火锅", date.getMerchantname());
        assertTrue(date.getMeetdate().endsWith("193000"));
    }

    @Test
    public void withoutLoginStartingADateOpensLogin() {
        // The screen is built directly with a merchant id rather than through the list, and no
        // member is logged in.
        TrystStartSecActivity start = Robolectric.buildActivity(TrystStartSecActivity.class,
                new Intent().putExtra("merchantid", 1L)).setup().get();
        type(start, R.id.et_title, "周末火锅");
        type(start, R.id.et_num, "1");
        click(start, R.id.btn_submit);
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertFalse(start.isFinishing());
    }

    /** Opens the first open date as the member logged in now sees it. */
    private static TrystDetailActivity openFirstDate() {
        // The screen is built as whichever member logged in last. The meetid of the first open
        // date opens its detail, which counts as ready once the merchant name shows.
        TrystActivity dates = Robolectric.buildActivity(TrystActivity.class).setup().get();
        click(dates, R.id.rlTag2);
        long meetId = firstDate(dates).getMeetid();
        TrystDetailActivity detail = Robolectric.buildActivity(TrystDetailActivity.class,
                new Intent().putExtra("meetid", meetId)).setup().get();
        await(() -> ((TextView) detail.findViewById(R.id.merchant_name)).getText().length() > 0);
        return detail;
    }

    /**
     * Clicks the check button of one taker row, counted from 0 because this list has no header,
     * and picks the decision by its text in the dialog. It then waits until the dialog closes and
     * the people count label ends with the expected text.
     */
    private static void review(TrystMangerActivity manage, int row, String decision, String shown) {
        ListView takers = manage.findViewById(R.id.listView);
        takers.getAdapter().getView(row, null, takers).findViewById(R.id.btn_check).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), decision);
        await(() -> !dialog.isShowing() && ((TextView) manage.findViewById(R.id.tv_people_num)).getText().toString().endsWith(shown));
    }

    @Test
    public void aDateIsTakenPickedAndConfirmedByItsQrCode() {
        loginAs("13900000001", "secret1", "小明");
        startDate("周末火锅");
        // Three more members are created with encoded passwords, and each logs in and asks to join
        // the date. The toast is reset after each one so every join waits on its own success
        // toast.
        for (String taker : new String[] { "2", "3", "4" }) {
            server.addMember("1390000000" + taker, PasswordEncoder.encode("secret" + taker, null), "会员" + taker);
            login("1390000000" + taker, "secret" + taker);
            TrystDetailActivity detail = openFirstDate();
            click(detail, R.id.btn_enjoy);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "参与");
            await(() -> "参与成功，等待盟主审核".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // The last member to join is still logged in, and reports the date and comments on it.
        TrystDetailActivity detail = openFirstDate();
        click(detail, R.id.report);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_other).performClick();
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.comment);
        // The comment screen is started for a result. It is built from that intent, and its result
        // code is handed back so the detail reloads with one comment.
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        ElCommentActivity comment = Robolectric.buildActivity(ElCommentActivity.class, open.intent).setup().get();
        type(comment, R.id.et_comment, "几点集合？");
        click(comment, R.id.btn_send);
        await(() -> shadowOf(comment).getResultCode() == Activity.RESULT_OK);
        shadowOf(detail).receiveResult(open.intent, shadowOf(comment).getResultCode(), null);
        ListView comments = detail.findViewById(R.id.listView);
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

        login("13900000001", "secret1");
        TrystMangerActivity manage = Robolectric.buildActivity(TrystMangerActivity.class).setup().get();
        ListView takers = manage.findViewById(R.id.listView);
        // Three takers wait for review, and the date needs 2.
        await(() -> takers.getAdapter() != null && takers.getAdapter().getCount() == 3);
        // Rejecting one taker leaves 2 missing, and each acceptance takes one off. The second
        // acceptance makes the date succeed, which brings out the code button.
        review(manage, 2, "拒绝", "还缺2人");
        review(manage, 0, "通过", "还缺1人");
        review(manage, 1, "通过", "约团已经成功");
        assertTrue(manage.findViewById(R.id.btn_code).isShown());
        click(manage, R.id.btn_code);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_qr_code).isShown());

        login("13900000004", "secret4");
        TrystMangerActivity invited = Robolectric.buildActivity(TrystMangerActivity.class).setup().get();
        // A taker logged in as themselves also sees the success on their own manager screen.
        await(() -> ((TextView) invited.findViewById(R.id.tv_people_num)).getText().toString().endsWith("约团已经成功"));

        login("13800000100", "merchant1");
        // A merchant account feeds a decoded QR result straight to the capture screen. Its id is
        // the relateid carried by the intent the comment screen was started with.
        MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        scan.handleDecode(new Result("http://www.tryst.example/index.php?c=qrcode&a=meetconfirm&stype=0004&id="
                + open.intent.getStringExtra("relateid"), null, null, BarcodeFormat.QR_CODE), null);
        // Confirming the prompt posts the check, and the message of the latest dialog must then
        // report success.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null && "验证成功，可以进行约团".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
    }
}
