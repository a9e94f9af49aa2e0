/*
 * Covers the member screens against the test server: profile editing, addresses, following and
 * blacklisting another member, recent friends and footprints, points, own posts, settings,
 * password change, feedback, about and logout. Most tests log one member in, build a screen, act
 * on it and wait for the server's data or a toast. Several then log in as the other member or
 * reopen the screen to see the change as the server holds it. Member cards are shown directly
 * through UserInfoDialog. Screens started for a result are built from the recorded intent, and
 * their result code is handed back to the calling screen.
 */
package cn.fenviren.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.CSMode;
import cn.fenviren.ServerTest;
import cn.fenviren.ui.activity.CSActivity;
import cn.fenviren.ui.activity.MainActivity;
import cn.fenviren.ui.activity.SettingsActivity;
import cn.fenviren.update.UserInfoDialog;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.FileUtils;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberScreensTest extends ServerTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the card of another member, as a comment or a list does, and clicks its button. */
    private static void onCard(Activity activity, JSONObject other, int button) {
        // Shows the card for the other member's id and waits until the wanted button is visible,
        // which happens after the card loads. It then clicks the button and waits for the card to
        // close.
        new UserInfoDialog(activity, other.getLongValue("memberid")).show();
        await(() -> ShadowDialog.getLatestDialog().findViewById(button).isShown());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editsTheProfileShownOnTheMeTab() throws Exception {
        // loginAs returns the server's member record, and the test reads the saved edits back from
        // that object.
        JSONObject me = loginAs("13900000001", "secret1", "旧名");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        // The picked header is uploaded when the profile is saved, and its stored URL is then
        // checked against the session.
        pickPhoto(edit, R.id.iv_header);
        type(edit, R.id.et_nick_name, "新名");
        type(edit, R.id.et_sign, "你好");
        click(edit, R.id.btn_reg);
        await(edit::isFinishing);

        assertEquals("新名", me.getString("nickname"));
        assertEquals("你好", me.getString("signature"));
        assertTrue(server.upload(me.getString("headimgurl")).length > 0);
        assertEquals(me.getString("headimgurl"), UserSession.getInstance().getHeadImgUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the me tab must show the new nickname.
        click(main, R.id.btn_setting);
        assertEquals("新名", text(main, R.id.tv_nickname));
    }

    private void saveAddress(Activity manager, Intent open, String name) {
        // Fills every field and saves. The finished screen's result code is handed back to the
        // manager, which reloads its list. The same helper adds or edits depending on the intent
        // it is given.
        AddAddrActivity add = Robolectric.buildActivity(AddAddrActivity.class, open).setup().get();
        type(add, R.id.name, name);
        type(add, R.id.phone, "13912345678");
        type(add, R.id.addrinfo, name + "的家");
        type(add, R.id.post_code, "100000");
        click(add, R.id.btn_save);
        await(add::isFinishing);
        shadowOf(manager).receiveResult(open, shadowOf(add).getResultCode(), null);
    }

    @Test
    public void addsEditsAndDeletesAddresses() {
        loginAs("13900000001", "secret1", "小明");
        AddrMangerActivity manager = Robolectric.buildActivity(AddrMangerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.listView);
        // A new member has no addresses yet, so the tip shows.
        await(() -> manager.findViewById(R.id.list_tip).isShown());

        click(manager, R.id.btn_add);
        saveAddress(manager, shadowOf(manager).getNextStartedActivityForResult().intent, "张三");
        click(manager, R.id.btn_add);
        saveAddress(manager, shadowOf(manager).getNextStartedActivityForResult().intent, "李四");
        // This list has no header, so two addresses give a count of two.
        await(() -> list.getAdapter().getCount() == 2);

        // Clicking row 0 opens it for editing, and saving under a new name replaces the first
        // address instead of adding one.
        list.performItemClick(null, 0, 0);
        saveAddress(manager, shadowOf(manager).getNextStartedActivityForResult().intent, "王五");
        await(() -> "王五".equals(((cn.fenviren.mode.Address) list.getAdapter().getItem(0)).getLinkman()));

        // Row 1 is opened and deleted, which drops the list to one address.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(manager).getNextStartedActivityForResult().intent;
        AddAddrActivity edit = Robolectric.buildActivity(AddAddrActivity.class, open).setup().get();
        click(edit, R.id.btn_delete);
        await(edit::isFinishing);
        shadowOf(manager).receiveResult(open, shadowOf(edit).getResultCode(), null);
        await(() -> list.getAdapter().getCount() == 1);

        // an address without a name shows the screen's prompt and posts nothing
        AddAddrActivity empty = Robolectric.buildActivity(AddAddrActivity.class).setup().get();
        // Without an intent the screen makes a new address. The latest dialog is kept to show that
        // no progress dialog followed the refused save.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(empty, R.id.btn_save);
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /** Another member, 小红, and me, 小明, logged in. */
    private JSONObject meAndAnother() {
        // The other member is created on the server before the caller logs in, so the caller is
        // the one acting in each test.
        JSONObject other = server.addMember("13900000002", cn.fenviren.util.PasswordEncoder.encode("secret2", null), "小红");
        loginAs("13900000001", "secret1", "小明");
        return other;
    }

    @Test
    public void followsAnotherMemberWhoSeesTheFan() {
        JSONObject b = meAndAnother();
        MyFriendActivity friends = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
        // Following from the card shows the follow toast, and a fresh friends screen lists the
        // followed member.
        onCard(friends, b, R.id.add_friend);
        assertEquals("加关注成功", ShadowToast.getTextOfLatestToast());

        MyFriendActivity mine = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
        await(() -> mine.concernData != null && mine.concernData.getRows().size() == 1);
        assertEquals("小红", mine.concernData.getRows().get(0).getNickname());
        // an unfollow sent from the follow page takes the row off it, though the fans page shows
        // when the answer comes
        ListView follows = lists(mine.getWindow().getDecorView(), new ArrayList<>()).get(0).getRefreshableView();
        follows.getAdapter().getView(1, null, follows).findViewById(R.id.btn_add).performClick();
        click(mine, R.id.rlTag2);
        await(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the toast shows, the follow data has no rows left.
        assertEquals(0, mine.concernData.getRows().size());
        // Following again gives the other member a fan to see.
        onCard(mine, b, R.id.add_friend);

        // As the other member, the fans tab lists the follower, and tapping that row opens the
        // card with their nickname.
        login("13900000002", "secret2");
        MyFriendActivity theirs = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
        click(theirs, R.id.rlTag2);
        await(() -> theirs.fansData != null && theirs.fansData.getRows().size() == 1);
        assertEquals("小明", theirs.fansData.getRows().get(0).getNickname());
        ListView fans = lists(theirs.getWindow().getDecorView(), new ArrayList<>()).get(1).getRefreshableView();
        fans.performItemClick(null, 1, 0);
        await(() -> "昵称：小明".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nick_name)).getText()));
    }

    @Test
    public void blacklistsAMemberUntilTakenOff() {
        JSONObject b = meAndAnother();
        BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // The member is blacklisted from the card. A fresh list shows the one row, and its recover
        // button removes it.
        onCard(black, b, R.id.add_black);
        assertEquals("加黑名单成功", ShadowToast.getTextOfLatestToast());

        BlackListActivity list = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        PullToRefreshListView rows = list.findViewById(R.id.listView);
        await(() -> rows(rows) == 1);
        ListView view = rows.getRefreshableView();
        view.getAdapter().getView(1, null, view).findViewById(R.id.btn_recover).performClick();
        await(() -> rows(rows) == 0);
    }

    @Test
    public void recentFriendsAndFootprintsFollowWhatTheMemberDid() {
        JSONObject b = meAndAnother();
        RecentFriendActivity recent = Robolectric.buildActivity(RecentFriendActivity.class).setup().get();
        // Following from the card makes the other member a recent friend and leaves a footprint.
        onCard(recent, b, R.id.add_friend);

        RecentFriendActivity again = Robolectric.buildActivity(RecentFriendActivity.class).setup().get();
        PullToRefreshListView friends = again.findViewById(R.id.listView);
        await(() -> rows(friends) == 1);
        // a row tapped while a reload is under way opens its card; a reload that answers nothing
        // shows the list empty
        server.answer("member/recentFriend", "");
        pullDown(friends);
        friends.getRefreshableView().performItemClick(null, 1, 0);
        await(() -> "昵称：小红".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nick_name)).getText()));
        await(() -> again.findViewById(R.id.list_tip).isShown());
        // After the empty answer, the list has no rows.
        assertEquals(0, rows(friends));
        FootprintActivity footprints = Robolectric.buildActivity(FootprintActivity.class).setup().get();
        PullToRefreshListView trail = footprints.findViewById(R.id.listView);
        await(() -> rows(trail) == 1);
        ListView view = trail.getRefreshableView();
        // The footprint's first row ends with the follow action done earlier.
        assertTrue(((TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.content)).getText().toString().endsWith("关注了小红"));
    }

    @Test
    public void pointsListTheRecordsAndTheTotal() {
        JSONObject me = loginAs("13900000001", "secret1", "小明");
        // Two records of 5 and 10 give two rows and a total of 15.
        server.addScore(me, 5, 1, "签到");
        server.addScore(me, 10, 1, "签到");
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        PullToRefreshListView list = points.findViewById(R.id.listView);
        await(() -> rows(list) == 2 && text(points, R.id.tv_score).endsWith("15"));
    }

    @Test
    public void myPostsListWhatTheMemberPosted() throws Exception {
        loginAs("13900000001", "secret1", "小明");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        post("今天天气好");

        MyPostActivity posts = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        PullToRefreshListView list = posts.findViewById(R.id.listView);
        await(() -> rows(list) == 1);
        ListView view = list.getRefreshableView();
        // Row 1, the first after the header, shows the posted text.
        assertEquals("今天天气好", ((TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void settingsClearTheCacheAndCheckForAnUpdate() throws Exception {
        loginAs("13900000001", "secret1", "小明");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Writes a 2048-byte file into the cache. A fresh settings screen is then built so that
        // its label measures the cache anew, and 2048 bytes read as 2.0KB.
        FileOutputStream cached = new FileOutputStream(new File(FileUtils.getCacheDir(settings), "a.jpg"));
        cached.write(new byte[2048]);
        cached.close();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("清除缓存   (2.0KB)", text(settings, R.id.btn_clear_cache));
        click(settings, R.id.btn_clear_cache);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The lambda needs an effectively final variable, and settings was reassigned above.
        SettingsActivity shown = settings;
        await(() -> "清除缓存   (0B)".equals(text(shown, R.id.btn_clear_cache)));

        // The update check ends in an alert saying the app is already current.
        click(settings, R.id.btn_update);
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && "您当前已经是最新版本"
                .contentEquals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void changesThePasswordWhenTheOldOneIsRight() {
        loginAs("13900000001", "secret1", "小明");
        // A wrong old password is refused with the server's message. The right one closes the
        // screen, and the new password then logs in.
        ModifyPwdActivity wrong = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(wrong, R.id.old_password, "nosuch");
        type(wrong, R.id.et_password, "secret9");
        type(wrong, R.id.et_repassword, "secret9");
        click(wrong, R.id.btn_submit);
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ModifyPwdActivity right = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(right, R.id.old_password, "secret1");
        type(right, R.id.et_password, "secret9");
        type(right, R.id.et_repassword, "secret9");
        click(right, R.id.btn_submit);
        await(right::isFinishing);
        login("13900000001", "secret9");
    }

    @Test
    public void feedbackShowsInTheList() {
        loginAs("13900000001", "secret1", "小明");
        server.answer("feedback/list", ""); // no feedback yet, answered with nothing
        CSActivity feedback = Robolectric.buildActivity(CSActivity.class).setup().get();
        // The empty answer leaves the list empty, so the tip shows.
        await(() -> feedback.findViewById(R.id.list_tip).isShown());
        for (String message : new String[] { "第一条", "第二条", "第三条" }) {
            type(feedback, R.id.content, message);
            click(feedback, R.id.btn_send);
            // Each send clears the input box, and that is the sign the message went through before
            // the next one is typed.
            await(() -> text(feedback, R.id.content).isEmpty());
        }
        // The sent messages are added to the open list in the order they were sent.
        assertEquals("第一条第二条第三条", messages(feedback.findViewById(R.id.listView)));
        CSActivity again = Robolectric.buildActivity(CSActivity.class).setup().get();
        PullToRefreshListView list = again.findViewById(R.id.listView);
        // A fresh screen loads all three messages from the server.
        await(() -> rows(list) == 3);
        assertEquals("第一条第二条第三条", messages(list));
    }

    /**
     * Joins the content of every row after the header rows, in list order. Each item is read as a
     * CSMode.
     */
    private static String messages(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        StringBuilder shown = new StringBuilder();
        for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount(); i++) {
            shown.append(((CSMode) view.getAdapter().getItem(i)).getContent());
        }
        return shown.toString();
    }

    @Test
    public void aboutOpensTheAgreementAndLogoutReturnsTheMeTabToLogin() {
        loginAs("13900000001", "secret1", "小明");
        cn.fenviren.ui.activity.AboutActivity about = Robolectric.buildActivity(cn.fenviren.ui.activity.AboutActivity.class).setup().get();
        click(about, R.id.user_agreement);
        // The agreement link starts UserAgreementActivity.
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_setting);
        click(main, R.id.my_settings);
        // Settings is started for a result from the me tab. The logout result is handed back to
        // main, which selects the conversation tab and leaves the token as an empty string, and
        // the me tab then leads to login.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        click(settings, R.id.btn_exit);
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), null);
        assertTrue(main.findViewById(R.id.btn_conversation).isSelected());
        assertEquals("", UserSession.getInstance().getToken());
        click(main, R.id.btn_setting);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
