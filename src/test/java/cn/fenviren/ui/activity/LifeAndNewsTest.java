/*
 * Robolectric tests, each against a fresh API server from ServerTest, of the shared-life feed,
 * share links, a push notification, the daily sign-in, home ads and the update download. The tests
 * drive real activities by typing and clicking. They then use await to run the main looper until
 * the server's answer shows in a list, dialog, toast or started intent. Several of them change or
 * read the server's member JSON directly, which the server keeps live, to set up a case or to
 * check a score.
 */
package cn.fenviren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ServerTest;
import cn.fenviren.mode.EnjoyLife;
import cn.fenviren.ui.activity.act.ActHTHDDetailActivity;
import cn.fenviren.ui.activity.enjoylife.ElCommentActivity;
import cn.fenviren.ui.activity.enjoylife.ElSharedActivity;
import cn.fenviren.ui.activity.enjoylife.EnjoyLifeActivity;
import cn.fenviren.ui.activity.enjoylife.EnjoyLifeItemActivity;
import cn.fenviren.ui.activity.mall.GoodsDetailActivity;
import cn.fenviren.ui.activity.mall.MallActivity;
import cn.fenviren.ui.activity.tryst.TrystStartSecActivity;
import cn.fenviren.util.ShareUtils;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.SliderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LifeAndNewsTest extends ServerTest {

    @Test
    public void enjoyLifePostsAreListedOpenedCommentedAndReported() throws Exception {
        // Posting needs a logged-in member and mounted external storage, and both are set before
        // the first screen opens.
        loginAs("13900000001", "secret1", "小明");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EnjoyLifeActivity life = Robolectric.buildActivity(EnjoyLifeActivity.class).setup().resume().get();
        // The top-right button only starts the post screen; the posts themselves are made by post,
        // which builds its own ElSharedActivity.
        click(life, R.id.ib_right);
        assertEquals(ElSharedActivity.class.getName(), shadowOf(life).getNextStartedActivity().getComponent().getClassName());
        post("第一篇");
        post("第二篇");
        // A new list screen, built after both posts exist, loads them from the server once its
        // reply is handled.
        EnjoyLifeActivity list = Robolectric.buildActivity(EnjoyLifeActivity.class).setup().get();
        PullToRefreshListView posts = list.findViewById(R.id.listView);
        await(() -> rows(posts) == 2);
        ListView view = posts.getRefreshableView();
        // Position 1 is read rather than 0 because the adapter's first row is the pull indicator
        // header that rows leaves out; the newest post is listed first.
        EnjoyLife newest = (EnjoyLife) view.getAdapter().getItem(1);
        assertEquals("第二篇", newest.getSharecontent());

        // The detail screen gets only the shareid and fetches the post itself.
        EnjoyLifeItemActivity detail = Robolectric.buildActivity(EnjoyLifeItemActivity.class,
                new Intent().putExtra("shareid", newest.getShareid())).setup().get();
        await(() -> "第二篇".equals(((TextView) detail.findViewById(R.id.content)).getText().toString()));
        detail.findViewById(R.id.one_image).performClick();
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail, R.id.comment);
        // The comment screen is built from the very intent that the detail screen started, so it
        // gets the same extras.
        ElCommentActivity comments = Robolectric.buildActivity(ElCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        type(comments, R.id.et_comment, "写得好");
        click(comments, R.id.btn_send);
        PullToRefreshListView under = comments.findViewById(R.id.listView);
        await(() -> rows(under) == 1);
        click(detail, R.id.report);
        // The report reason is clicked on the dialog directly rather than through click, so the
        // following await is what runs the looper for the reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_violence).performClick();
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // shareid 999 names no post, so the screen shows the failure toast and finishes.
        EnjoyLifeItemActivity missing = Robolectric.buildActivity(EnjoyLifeItemActivity.class,
                new Intent().putExtra("shareid", 999L)).setup().get();
        await(missing::isFinishing);
        assertEquals("请求享生活详情失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShareCarriesTheLinkWithItsTypeAndId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shares with type 2 and id 7, which must appear as type=2&id=7 in the link at the end of
        // the sent text.
        ShareUtils.share(activity, false, null, 2, 7L, "约团", "#约团#老街火锅", "img/merchant1.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("main/share?type=2&id=7&ver=332"));
    }

    @Test
    public void aPushForAGoodOpensThatGood() {
        // A notification-opened broadcast in the app's category; the test expects its JSON extra
        // to open GoodsDetailActivity, with the string jumpaddr "2" passed on as goodid 2L.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("cn.fenviren")
                .putExtra("cn.jpush.android.EXTRA", "{\"jumptype\":4,\"jumpaddr\":\"2\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // The condition holds at once, so await only idles the looper once, letting the receiver
        // run and start its activity.
        await(() -> true);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2L, opened.getLongExtra("goodid", -1));
    }

    /** Runs the splash, which keeps what main/init hands out for the run: ads, the sign-in scores. */
    private static void splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash starts its next screen, then takes that intent off the queue so
        // later checks of started activities do not see it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theDailySignInAddsTheDaysScoreOnce() {
        splash();
        JSONObject me = loginAs("13900000001", "secret1", "小明");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sign-in dialog appears only after the main screen's request returns; day 1 must be
        // marked with a score of 5.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign) != null);
        Dialog firstSign = ShadowDialog.getLatestDialog();
        assertTrue(firstSign.findViewById(R.id.tv_sign_1).isSelected());
        assertEquals("积分：5", ((TextView) firstSign.findViewById(R.id.tv_score_1)).getText().toString());
        // A second main screen, opened before any sign-in, shows a second dialog for the same day.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != firstSign && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign) != null);
        Dialog secondSign = ShadowDialog.getLatestDialog();

        // The first sign-in adds 5 to the server's member record. The second dialog still offers
        // signing, but its click gets the already-signed reply and the score stays 5.
        firstSign.findViewById(R.id.btn_sign).performClick();
        await(() -> "签到成功，请在积分列表中查看赠送积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, me.getIntValue("score"));
        secondSign.findViewById(R.id.btn_sign).performClick();
        await(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, me.getIntValue("score"));

        // the seventh day in a row also gives a red bag
        JSONObject other = loginAs("13900000002", "secret2", "小红");
        // signday is set to yesterday (now minus 86400000 ms, one day, as yyyyMMdd) with signrun
        // 6, so today's sign-in is the seventh in a row and day 7 is marked.
        other.put("signday", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 86400000L)));
        other.put("signrun", 6);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_7) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_7).isSelected());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        // The seventh day brings the red-bag message, and the member's score ends at 50 rather
        // than 5.
        assertEquals("您获得了一个价值5.0元的红包",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(50, other.getIntValue("score"));
    }

    @Test
    public void homeAdsOpenTheirTargetsAndTheMallShowsItsFullScreenAdFirst() {
        splash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SliderLayout slider = main.findViewById(R.id.slider_layout);
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        // The slider's pager must hold five ads, one for each target class below and in the same
        // order.
        await(() -> pager.getAdapter().getCount() == 5);
        Class<?>[] targets = { WebActivity.class, ActHTHDDetailActivity.class, TrystStartSecActivity.class,
                GoodsDetailActivity.class, EnjoyLifeItemActivity.class };
        // The slider keeps its slides in a private field named sliders, which is read by
        // reflection; clicking slide i must start targets[i].
        java.util.List<com.daimajia.slider.library.SliderTypes.BaseSliderView> slides =
                org.robolectric.util.ReflectionHelpers.getField(slider, "sliders");
        for (int i = 0; i < targets.length; i++) {
            slides.get(i).getView().performClick();
            assertEquals(targets[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening the mall first shows FullScreenAdActivity, which then goes on to MallActivity by
        // itself.
        click(main, R.id.mall);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), ad.getComponent().getClassName());
        FullScreenAdActivity full = Robolectric.buildActivity(FullScreenAdActivity.class, ad).setup().get();
        await(() -> shadowOf(full).peekNextStartedActivity() != null);
        assertEquals(MallActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateDownloadWritesTheServedFileAndAWebPageShowsItsProgress() throws Exception {
        loginAs("13900000001", "secret1", "小明");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server's first app version becomes version 2, served from download/fenviren_2.0.apk,
        // so the check offers an update.
        server.data().getJSONArray("appVersions").getJSONObject(0).fluentPut("appVer", "2").fluentPut("appVerName", "2.0")
                .put("path", "download/fenviren_2.0.apk");
        // another app's file under the shared folder's name is not installed
        File planted = new File(Environment.getExternalStorageDirectory(), "Update/fenviren_2.0.apk");
        planted.getParentFile().mkdirs();
        // A one-byte file in the shared Update folder; the download must still land in the app's
        // own external files folder and match the bytes the server serves.
        Files.write(planted.toPath(), new byte[] { 9 });
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // a check whose dialog the user cancelled leaves the next check free to answer
        click(settings, R.id.btn_update);
        ShadowDialog.getLatestDialog().cancel();
        await(() -> true);
        click(settings, R.id.btn_update);
        // The second check must get through to the update dialog with its update title.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件版本更新".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Confirming starts the download. await polls until the file exists, and then its bytes
        // are compared with what the server serves for that path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        File apk = new File(settings.getExternalFilesDir(null), "Update/fenviren_2.0.apk");
        await(apk::exists);
        assertTrue(Arrays.equals(apiserver.ApiServer.download("download/fenviren_2.0.apk"), Files.readAllBytes(apk.toPath())));

        // The link points to a page under the configured API base URL. The web view's first child
        // must be a progress bar, visible while the page loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("link", cn.fenviren.update.ApiConfig.getInstance().getBaseUrl() + "page/welcome.html")).setup().get();
        ProgressBar progress = (ProgressBar) ((android.view.ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
