/*
 * Exercises the activity detail screens against the local API server: comments on an interactive
 * activity, sign-up and the prize it wins on an online activity, and photo and video entries on a
 * sharing activity, with their likes, comments and paging. Each screen is built with an intent
 * that carries the activity id, and results from the publishing screens are handed back to the
 * detail screen by hand, as the system would. Media files, recorder output and the media store are
 * faked here with small placeholder files and a cursor given to MediaStoreProvider.
 */
package cn.fenviren.ui.activity.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.fenviren.R;
import cn.fenviren.MediaStoreProvider;
import cn.fenviren.ServerTest;
import cn.fenviren.mode.ActShareJoin;
import cn.fenviren.mode.MyComment;
import cn.fenviren.ui.activity.MainActivity;
import cn.fenviren.ui.activity.enjoylife.ElCommentActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.update.UserSession;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qd.recorder.FFmpegPreviewActivity;
import com.telrovik.service.AssertService;
import com.telrovik.ui.record.ChoseVideoActivity;
import com.telrovik.ui.record.ImportVideoActivity;
import com.telrovik.ui.record.MediaRecorderActivity;
import com.telrovik.ui.record.VideoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivitiesTest extends ServerTest {

    /**
     * Builds and sets up the screen with one long extra, the id the detail screens read their data
     * by.
     */
    private static <T extends Activity> T open(Class<T> screen, String extra, long id) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(extra, id)).setup().get();
    }

    /**
     * Writes three bytes, so the path exists and is not empty wherever a file is needed.
     */
    private static void made(String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
    }

    @Test
    public void commentsOnAnInteractiveActivityShowNewestFirst() {
        loginAs("13900000001", "secret1", "小明");
        ActHTHDDetailActivity detail = open(ActHTHDDetailActivity.class, "activityid", 2);
        await(() -> ((TextView) detail.findViewById(R.id.act_title)).getText().length() > 0);
        click(detail, R.id.btn_send);
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        for (String comment : new String[] { "第一条评论", "第二条评论" }) {
            type(detail, R.id.content, comment);
            click(detail, R.id.btn_send);
            // The input is cleared once a comment has been sent, which is taken as the sign the
            // send finished.
            await(() -> ((TextView) detail.findViewById(R.id.content)).getText().length() == 0);
        }
        click(detail, R.id.ib_right);
        // The share button opens the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

        ActHTHDDetailActivity again = open(ActHTHDDetailActivity.class, "activityid", 2);
        ListView comments = again.findViewById(R.id.comment_list);
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        // A fresh screen loads both comments, with the later one first.
        assertEquals("第二条评论", ((MyComment) comments.getAdapter().getItem(0)).getCommentcontent());
    }

    @Test
    public void withoutLoginACommentOpensLogin() {
        ActHTHDDetailActivity detail = open(ActHTHDDetailActivity.class, "activityid", 2);
        await(() -> ((TextView) detail.findViewById(R.id.act_title)).getText().length() > 0);
        type(detail, R.id.content, "评论");
        click(detail, R.id.btn_send);
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Without a session, sending a comment opens login instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signsUpOnceForAnOnlineActivityAndWinsItsPrize() {
        loginAs("13900000001", "secret1", "小明");
        ActOnlineDetailActivity detail = open(ActOnlineDetailActivity.class, "activityid", 3);
        await(() -> ((TextView) detail.findViewById(R.id.act_title)).getText().length() > 0);
        // The same sign-up is sent twice; each round waits for the toast it raises.
        for (int i = 0; i < 2; i++) {
            type(detail, R.id.name, "小明");
            type(detail, R.id.phone, "13900000001");
            type(detail, R.id.remark, "带一位朋友");
            click(detail, R.id.btn_send);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        // The second sign-up is refused as already signed up.
        await(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        ActOnlineDetailActivity again = open(ActOnlineDetailActivity.class, "activityid", 3);
        ListView joins = again.findViewById(R.id.join_list);
        // Only one sign-up was kept.
        await(() -> joins.getAdapter() != null && joins.getAdapter().getCount() == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_setting);
        click(main, R.id.my_act_prize);
        ActPrizeListActivity prizes = Robolectric.buildActivity(ActPrizeListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = prizes.findViewById(R.id.listView);
        await(() -> rows(list) == 1);
        ListView view = list.getRefreshableView();
        // Position 1 is the prize, after the list's header; clicking its code opens the code
        // dialog.
        view.getAdapter().getView(1, null, view).findViewById(R.id.img_qr_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_qr_code).isShown());
    }

    @Test
    public void aSharedPhotoIsPraisedAndCommented() throws Exception {
        loginAs("13900000001", "secret1", "小明");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 21 entries are posted straight to the API with the session token as a form body.
        for (int i = 0; i < 21; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.PORT + "/activity/sharejoin").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("activityid=1&comment=" + i + "&token=" + UserSession.getInstance().getToken()).getBytes());
            // Reading the response makes each post complete before the next one.
            post.getInputStream().close();
        }
        ActPVDetailActivity detail = open(ActPVDetailActivity.class, "activityid", 1);
        GridView entries = detail.findViewById(R.id.gridView);
        // the first cell of the entries opens the publish menu
        await(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 21);
        entries.performItemClick(null, 0, 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图片");
        // The publish menu's picture item starts the share screen for a result.
        Intent toShare = shadowOf(detail).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<ActSharedImgActivity> screen =
                Robolectric.buildActivity(ActSharedImgActivity.class, toShare).setup();
        // the system makes the screen again while the album is open
        pickPhoto(screen.get(), R.id.iv_1, screen);
        ActSharedImgActivity share = screen.get();
        type(share, R.id.content, "我的作品");
        click(share, R.id.btn_upload);
        await(share::isFinishing);
        // Hands the share screen's result code back to the detail screen, which then reloads its
        // entries.
        shadowOf(detail).receiveResult(toShare, shadowOf(share).getResultCode(), null);
        // The newest entry sits at position 1, right after the publish cell.
        await(() -> "我的作品".equals(((ActShareJoin) entries.getAdapter().getItem(1)).getComment()));
        pullUp(detail.findViewById(R.id.scroll_refresh_view));
        // 22 entries now exist; a second page shows them all, plus the publish cell, for 23.
        await(() -> entries.getAdapter().getCount() == 23);
        // while a reload is under way, a tap opens the entry that is shown
        pullDown(detail.findViewById(R.id.scroll_refresh_view));
        entries.performItemClick(null, 22, 0);
        // Cell 22 still opens its entry during the reload, since the old rows stay until the
        // answer arrives.
        assertEquals(ActImageDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // After the reload the first page is back: 20 entries and the cell.
        await(() -> entries.getAdapter().getCount() == 21);

        ActImageDetailActivity photo = open(ActImageDetailActivity.class, "activityjoinid",
                ((ActShareJoin) entries.getAdapter().getItem(1)).getActivityjoinid());
        await(() -> ((TextView) photo.findViewById(R.id.like_num)).getText().length() > 0);
        click(photo, R.id.btn_like);
        // The first like sets the count to one and the second takes it back to zero.
        await(() -> "1个赞".equals(((TextView) photo.findViewById(R.id.like_num)).getText().toString()));
        click(photo, R.id.btn_like);
        await(() -> "0个赞".equals(((TextView) photo.findViewById(R.id.like_num)).getText().toString()));

        click(photo, R.id.btn_comment);
        ElCommentActivity comments = Robolectric.buildActivity(ElCommentActivity.class,
                shadowOf(photo).getNextStartedActivity()).setup().get();
        type(comments, R.id.et_comment, "拍得好");
        click(comments, R.id.btn_send);
        PullToRefreshListView list = comments.findViewById(R.id.listView);
        // The sent comment is the only row of the comment list.
        await(() -> rows(list) == 1);
    }

    @Test
    public void aRecordedVideoIsUploadedAsAnEntry() throws Exception {
        loginAs("13900000001", "secret1", "小明");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActPVDetailActivity detail = open(ActPVDetailActivity.class, "activityid", 1);
        await(() -> ((TextView) detail.findViewById(R.id.act_title)).getText().length() > 0);
        ((GridView) detail.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视频");
        Intent toRecord = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The recorder is built from the intent the publish menu's video item started.
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, toRecord).setup().get();
        boolean assets = false;
        // The asset service must be among the services the recorder started.
        for (Intent started : shadowOf(recorder).getAllStartedServices()) {
            assets |= started.getComponent() != null && AssertService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(assets);
        click(recorder, R.id.btn_record);
        // The second click ends the recording, and the recorder finishes and starts the preview.
        click(recorder, R.id.btn_record);
        assertTrue(recorder.isFinishing());
        Intent toPreview = shadowOf(recorder).getNextStartedActivity();
        // the recorder shadow writes no file: the recording and its thumbnail are made here
        made(toPreview.getStringExtra("path"));
        made(toPreview.getStringExtra("imagePath"));
        // a thumbnail's rows of 10 pixels are padded to 32 bytes
        File thumb = new File(recorder.getCacheDir(), "thumb.bmp");
        // At three bytes a pixel, a row of 10 pixels takes 30 bytes and is padded to 32, so two
        // rows under the 54-byte header make 118 bytes.
        com.telrovik.util.BmpWriter.saveBitmap(android.graphics.Bitmap.createBitmap(10, 2, android.graphics.Bitmap.Config.ARGB_8888), thumb.getPath());
        assertEquals(54 + 2 * 32, thumb.length());
        org.robolectric.android.controller.ActivityController<FFmpegPreviewActivity> previewing =
                Robolectric.buildActivity(FFmpegPreviewActivity.class, toPreview).setup();
        FFmpegPreviewActivity preview = previewing.get();
        // playing, left and come back to: the play button is there to go on
        preview.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 100, 100);
        click(preview, R.id.previre_play);
        // Leaving and coming back pauses playback, so the play button must be visible again.
        previewing.pause().stop().start().resume();
        assertEquals(android.view.View.VISIBLE, preview.findViewById(R.id.previre_play).getVisibility());
        preview.findViewById(R.id.ll_shared).performClick();
        await(preview::isFinishing);

        shadowOf(detail).receiveResult(toRecord, shadowOf(preview).getResultCode(), null);
        GridView entries = detail.findViewById(R.id.gridView);
        // Two cells: the publish cell and the one new video entry.
        await(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
        assertTrue(((ActShareJoin) entries.getAdapter().getItem(1)).getVideourl().endsWith(".mp4"));
    }

    @Test
    public void anImportedVideoIsUploadedAsAnEntry() throws Exception {
        loginAs("13900000001", "secret1", "小明");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(host.getCacheDir(), "holiday.mp4");
        made(video.getPath());
        // The columns the import screens read from the media store; one row describes the
        // placeholder video in bucket 7.
        MatrixCursor videos = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
        videos.addRow(new Object[] { "1", "7", video.getPath(), "holiday.mp4", "holiday", 3, "Movies" });
        MediaStoreProvider.rows = videos;
        // Set before the provider is registered, so every media query is answered with this one
        // video.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        // The import screens are told which activity the video is for.
        Intent toImport = new Intent().putExtra("actionid", 1L).putExtra("action", "activity");
        ImportVideoActivity albums = Robolectric.buildActivity(ImportVideoActivity.class, toImport).setup().get();
        GridView buckets = albums.findViewById(R.id.gridView);
        // One bucket, since the single video's row has one bucket id.
        assertEquals(1, buckets.getAdapter().getCount());
        buckets.performItemClick(null, 0, 0);
        ChoseVideoActivity chose = Robolectric.buildActivity(ChoseVideoActivity.class,
                shadowOf(albums).getNextStartedActivityForResult().intent).setup().get();
        GridView items = chose.findViewById(R.id.gridView);
        // Clicking the cell's image selects the video; the button below then opens the player for
        // a result.
        items.getAdapter().getView(0, null, items).findViewById(R.id.image).performClick();
        click(chose, R.id.bt);
        Intent toPlayer = shadowOf(chose).getNextStartedActivityForResult().intent;
        // The player needs the thumbnail it is given to exist.
        made(toPlayer.getStringExtra("imagePath"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, toPlayer).setup().get();
        player.findViewById(R.id.ll_shared).performClick();
        await(player::isFinishing);
        // Sharing from the player finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        ActPVDetailActivity detail = open(ActPVDetailActivity.class, "activityid", 1);
        GridView entries = detail.findViewById(R.id.gridView);
        await(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
        // The uploaded entry keeps the imported file's name in its video URL.
        assertTrue(((ActShareJoin) entries.getAdapter().getItem(1)).getVideourl().endsWith("holiday.mp4"));
    }
}
