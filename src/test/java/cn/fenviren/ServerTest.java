package cn.fenviren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.fenviren.ui.activity.enjoylife.ElSharedActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.cropimage.CropImageActivity;
import cn.fenviren.util.PasswordEncoder;
import cn.fenviren.update.ApiConfig;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.PreferenceUtils;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs each test against a fresh API server replacement, on the port the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps these for the whole process; each test is a new process here.
        for (Class<?> type : new Class<?>[] { UserSession.class, PreferenceUtils.class, ImageLoader.class, ApiConfig.class,
                cn.fenviren.update.UpdateManager.class }) {
            for (Field field : type.getDeclaredFields()) {
                // Only static object fields are reset, so singletons are built again; primitive
                // statics keep their values between tests.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // the device plays every sound and video the app opens, each a second long
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each test binds the same port, so stopServer must run before the next test starts one.
        server = new ApiServer(ApiServer.PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run the HTTP callbacks and its timers until done holds. */
    protected static void await(BooleanSupplier done) {
        // Gives up after 10 seconds of real time. Each round moves the main looper 50 ms of looper
        // time, then sleeps 20 ms so HTTP threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A timeout fails the test instead of returning.
        Assert.fail("timed out");
    }

    /** Makes a member and logs in as them through the login screen. */
    protected JSONObject loginAs(String phone, String password, String nickname) {
        // The server stores the encoded password, while the login screen is typed the plain one.
        JSONObject member = server.addMember(phone, PasswordEncoder.encode(password, null), nickname);
        login(phone, password);
        return member;
    }

    protected static void login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // Login is done when the login screen finishes.
        await(login::isFinishing);
    }

    /**
     * Clicks id, picks a made photo from the album in the PhotoPickDialog that opens, and
     * confirms its crop: the file the screen then holds.
     */
    protected static File pickPhoto(Activity activity, int id) throws IOException {
        return pickPhoto(activity, id, null);
    }

    /** The same, with the screen made again by the system, when remade is given, while the album is open. */
    protected static File pickPhoto(Activity activity, int id, ActivityController<? extends Activity> remade) throws IOException {
        click(activity, id);
        // Picks the dialog's album option by its shown text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "照片");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Assert.assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked photo is a blank 200 by 100 PNG written to the cache folder.
        File picked = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        if (remade == null) {
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        } else {
            // The recreated screen gets the album result directly; request code 1 has to match the
            // code the screen used to open the album.
            activity = remade.recreate().get();
            shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        Intent toCrop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Assert.assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        click(crop, R.id.btn_confirm);
        // The crop screen's result code and intent go back to the screen as its answer to toCrop.
        shadowOf(activity).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The crop's target file is named in the intent's image-path extra.
        return new File(toCrop.getStringExtra("image-path"));
    }

    /** Posts to enjoy life, through its post screen, this text and a photo. */
    protected static void post(String text) throws IOException {
        ElSharedActivity post = Robolectric.buildActivity(ElSharedActivity.class).setup().get();
        type(post, R.id.et_content, text);
        pickPhoto(post, R.id.iv_add);
        click(post, R.id.btn_send);
        await(post::isFinishing);
    }

    /** The button or text with this text under root, clicked. */
    protected static void clickText(View root, String text) {
        View found = find(root, text);
        Assert.assertNotNull(text, found);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first, first match wins; only shown TextViews whose whole text equals the given
        // text match, buttons among them.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adds every PullToRefreshListView under view to found, in depth-first order, without looking
     * inside one it has found; returns found.
     */
    protected static List<PullToRefreshListView> lists(View view, List<PullToRefreshListView> found) {
        if (view instanceof PullToRefreshListView) {
            found.add((PullToRefreshListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Scrolls to the top and drags down, as a hand pulls to reload. */
    protected static void pullDown(PullToRefreshBase<?> pull) {
        View view = pull.getRefreshableView();
        if (view instanceof ListView) {
            ((ListView) view).setSelection(0);
        } else {
            view.scrollTo(0, 0);
        }
        // One round of the main looper lets the scroll settle before the drag.
        await(() -> true);
        long t = SystemClock.uptimeMillis();
        // A 300-pixel drag down, from y 100 to y 400, within 10 ms.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Scrolls to the end and drags up, as a hand pulls for more. */
    protected static void pullUp(PullToRefreshBase<?> pull) {
        View view = pull.getRefreshableView();
        if (view instanceof ListView) {
            ((ListView) view).setSelection(((ListView) view).getCount() - 1);
        } else {
            // Scrolls down by the height of the first child, which needs view to be a ViewGroup
            // with at least one child.
            view.scrollTo(0, ((ViewGroup) view).getChildAt(0).getHeight());
        }
        await(() -> true);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The rows a pull-to-refresh list shows, less its pull indicator. */
    protected static int rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Header views, which the adapter counts, are subtracted; a list with no adapter has 0
        // rows.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
