/*
 * Walks the start-up flow and the main screen against the local API server: splash to guide or
 * main, the guide's paging by fling, the activity list with paging, reload and offline cache, the
 * settings tab with and without a session, and the double-back exit. Started activities are taken
 * from the shadow's started-intent queue, and server outages are made by stopping the server and
 * starting a new one on the same port. One test also edits the server's version data to make the
 * splash offer an update.
 */
package cn.fenviren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.fenviren.R;
import cn.fenviren.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerTest {

    /**
     * Waits until some activity has been started and then pops it, so successive calls see
     * successive starts.
     */
    private static Intent next(android.app.Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void fling(GuideActivity guide) {
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe of 300 px over 20 ms (x 400 to 100 at a fixed y of 300), fast
        // enough to count as a fling that pages the guide forward.
        guide.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        guide.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        guide.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        await(() -> true);
    }

    private static int slides(MainActivity main) {
        com.daimajia.slider.library.SliderLayout slider = main.findViewById(R.id.slider_layout);
        // The slider's first child is taken to be its ViewPager; the adapter count is the number
        // of banner slides.
        return ((android.support.v4.view.ViewPager) slider.getChildAt(0)).getAdapter().getCount();
    }

    @Test
    public void tabsListsAndBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five slides come from the server's banner data.
        await(() -> slides(main) == 5);

        click(main, R.id.btn_address_list);
        com.handmark.pulltorefresh.library.PullToRefreshListView list = main.findViewById(R.id.listView);
        // 21 rows on the first page, the header row included.
        await(() -> { return list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() == 21; });
        pullUp(list);
        // One more page adds two rows, for 23.
        await(() -> list.getRefreshableView().getAdapter().getCount() == 23);
        // the fourth activity is of type 1: the header row comes first
        list.getRefreshableView().performItemClick(null, 4, 0);
        assertEquals("该活动尚未上线", ShadowToast.getTextOfLatestToast());
        // while a reload is under way, a tap opens the row that is shown
        pullDown(list);
        ShadowToast.reset();
        list.getRefreshableView().performItemClick(null, 4, 0);
        assertEquals("该活动尚未上线", ShadowToast.getTextOfLatestToast());
        // The reload brings the list back to its first page of 21 rows.
        await(() -> list.getRefreshableView().getAdapter().getCount() == 21);
        // a later page answered with nothing keeps the rows, and the first page cached for a start
        // without the server
        server.answer("activity/list", "");
        pullUp(list);
        // Waits until the server has served the empty answer before pulling up again.
        await(() -> !server.answering());
        await(() -> true);
        pullUp(list);
        // With the server stopped, a new main screen can only fill the list from the cached first
        // page.
        server.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(offline, R.id.btn_address_list);
        com.handmark.pulltorefresh.library.PullToRefreshListView cached = offline.findViewById(R.id.listView);
        assertEquals(21, cached.getRefreshableView().getAdapter().getCount());
        // Started on the same port the app calls, and stored in the inherited field so the rest of
        // the test and the base class use the new server.
        server = new apiserver.ApiServer(apiserver.ApiServer.PORT);
        server.start();

        click(main, R.id.btn_setting);
        // With no session the settings tab sends the user to login instead of opening.
        assertEquals(cn.fenviren.ui.activity.user.LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        com.alibaba.fastjson.JSONObject member = new com.alibaba.fastjson.JSONObject();
        member.put("userid", "7");
        member.put("nickname", "小明");
        // Saving a member into the session lets the same tab open and show its nickname.
        cn.fenviren.update.UserSession.getInstance().saveUser(member);
        click(main, R.id.btn_setting);
        assertTrue(main.findViewById(R.id.my_friend).isShown());
        assertEquals("小明", ((android.widget.TextView) main.findViewById(R.id.tv_nickname)).getText().toString());

        main.onBackPressed();
        // The first back from the settings tab only returns to the conversation tab.
        await(() -> main.findViewById(R.id.btn_conversation).isSelected());
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // The third back, the one after the toast, finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunGoesThroughTheGuideAndLaterRunsStraightToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toGuide = next(splash);
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        // four flings page through the guide; a fling on its last page leads on
        for (int i = 0; i < 4; i++) {
            fling(guide);
            // None of the first four flings may start another screen.
            assertTrue(shadowOf(guide).peekNextStartedActivity() == null);
        }
        fling(guide);
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A second start skips the guide, so the first run's visit is remembered.
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());

        // a newer version with a download path is offered
        server.data().getJSONArray("appVersions").getJSONObject(0).fluentPut("appVer", "2").put("path", "download/app.apk");
        // The server's first app version is raised with a download path, so the splash offers an
        // update; the test checks only the dialog title and that it shows.
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && "软件版本更新"
                .contentEquals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutTheServerTheSplashStillMovesOn() {
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), next(splash).getComponent().getClassName());
        // The splash still moves on to the guide, and only tells the user of the failed connection
        // with a toast.
        assertEquals("连接失败，请检查您的网络连接", ShadowToast.getTextOfLatestToast());
    }
}
