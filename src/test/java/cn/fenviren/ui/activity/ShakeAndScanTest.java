/*
 * Drives the shake-to-win screen and the QR scanner end to end against the local API server that
 * ServerTest provides, steering results by rewriting that server's data. A shake is simulated by
 * idling the main looper and then sending one strong accelerometer event, and outcomes are read
 * from whichever dialog or toast the screens show. Prizes won by shaking are fetched as QR bitmaps
 * from the prize list and fed back to the scanner through a fake album pick. The scanner is also
 * fed a synthetic camera frame or a ready-made decode result. Tests depend on the login helpers of
 * ServerTest to pick between a plain member and a merchant.
 */
package cn.fenviren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.MediaStoreProvider;
import cn.fenviren.R;
import cn.fenviren.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShakeAndScanTest extends ServerTest {

    /**
     * Login of the account that the scan checks accept as a merchant; every other login gets the
     * not-a-merchant toast.
     */
    private static final String MERCHANT = "13800000100";

    /** Only the prize of this piid can be drawn. */
    private void onlyPrize(int piid) {
        // Edits the server's shake prize list in place: a matching piid gets odds 100 and every
        // other prize gets 0, so a piid that matches no prize leaves every odds at 0.
        for (Object p : server.data().getJSONObject("shake").getJSONArray("psList")) {
            ((JSONObject) p).put("odds", ((JSONObject) p).getIntValue("piid") == piid ? 100 : 0);
        }
    }

    /**
     * Needs an accelerometer already added to the shadow sensor manager, or getDefaultSensor
     * yields no sensor to build the event with.
     */
    private static void shake(SensorManager sensors) {
        // shakes closer than a second count as one
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 25 on x, on top of gravity on z, is a hard sideways jolt; the event goes to every
        // listener registered with the shadow manager.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { 25f, 0f, 9.8f }).build());
    }

    /** The result dialog of the latest shake. */
    private static android.app.Dialog prizeDialog() {
        // Keeps the last showing match in the shown-dialogs order, so the newest result dialog
        // wins; null when none is showing.
        android.app.Dialog found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.price_content) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private static String dialogText() {
        // Yields an empty string rather than failing when no result dialog is up, so await
        // conditions can poll it before the dialog appears.
        return prizeDialog() == null ? "" : ((TextView) prizeDialog().findViewById(R.id.price_content)).getText().toString();
    }

    /** The code of the member's shake prize, as the prize list draws it. */
    private static Bitmap prizeCode() {
        ShakePrizeListActivity prizes = Robolectric.buildActivity(ShakePrizeListActivity.class).setup().get();
        PullToRefreshListView list = prizes.findViewById(R.id.listView);
        // rows comes from ServerTest; waiting for one row makes sure the list has loaded before
        // its views are built.
        await(() -> rows(list) == 1);
        ListView view = list.getRefreshableView();
        // Position 1 is the won prize because the pull-to-refresh list puts its header at position
        // 0; clicking its code image opens the enlarged code dialog.
        view.getAdapter().getView(1, null, view).findViewById(R.id.img_qr_code).performClick();
        ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.img_qr_code);
        // Assumes the dialog's image holds a BitmapDrawable; any other drawable would throw a
        // ClassCastException here.
        return ((BitmapDrawable) code.getDrawable()).getBitmap();
    }

    private static MipcaActivityCapture scanner() {
        MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // surfaceCreated is called by hand with the preview's holder, giving the scanner the
        // surface it would get from the system.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        return scan;
    }

    /** Hands the scanner an album image, as the picker would. */
    private static void fromAlbum(MipcaActivityCapture scan, Bitmap code) throws Exception {
        File file = new File(scan.getCacheDir(), "code.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect and the scanner reads back
        // exactly the drawn code.
        code.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MatrixCursor image = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        image.addRow(new Object[] { file.getPath() });
        // The static rows must be set before the provider is registered under the media authority,
        // so the scanner's lookup of the picked URI answers with this one DATA path.
        MediaStoreProvider.rows = image;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the album button of the scan screen is hidden; it is clicked as the screen would be
        scan.findViewById(R.id.ib_right).performClick();
        // Answers the picker request the album button started with RESULT_OK and a media URI; the
        // fake provider maps that URI to the saved file.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void shakesDrawWhatTheServerDrawsUntilTheDayIsUsedUp() {
        JSONObject me = loginAs("13900000001", "secret1", "小明");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor the shake screen has no accelerometer to listen to and shake would
        // have nothing to send.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        onlyPrize(1);
        ShakeActivity shakeScreen = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        await(() -> "周末摇摇乐".equals(((TextView) shakeScreen.findViewById(R.id.shake_title)).getText().toString()));
        // The server's prize list fills the first three slots, so slots 0 to 2 must be visible and
        // slot 3 hidden.
        int[] slots = { R.id.rl_price_0, R.id.rl_price_1, R.id.rl_price_2, R.id.rl_price_3 };
        for (int i = 0; i < slots.length; i++) {
            assertEquals(i < 3, shakeScreen.findViewById(slots[i]).isShown());
        }
        shake(sensors);
        await(() -> "恭喜您中奖了！".equals(dialogText()));
        // The member record that loginAs returned is read back after the win and must show a score
        // of 100.
        assertEquals(100, me.getIntValue("score"));
        prizeDialog().dismiss();

        // From here no prize can be drawn, so a shake that still gets a draw is answered with the
        // thank-you text.
        onlyPrize(0);
        shake(sensors);
        await(() -> "谢谢参与!".equals(dialogText()));
        prizeDialog().dismiss();
        shake(sensors);
        // Only the existence of a dialog is checked for this shake; the next shake must then be
        // told the draws are used up.
        await(() -> prizeDialog() != null);
        prizeDialog().dismiss();
        shake(sensors);
        await(() -> "您的摇奖次数已用完!".equals(dialogText()));
    }

    @Test
    public void aWonPrizeIsCheckedOnceByAMerchantScanningItsCode() throws Exception {
        loginAs("13900000001", "secret1", "小明");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Prize 3 is the one whose code is scanned below.
        onlyPrize(3);
        ShakeActivity shakeScreen = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        await(() -> ((TextView) shakeScreen.findViewById(R.id.shake_title)).getText().length() > 0);
        shake(sensors);
        await(() -> "恭喜您中奖了！".equals(dialogText()));
        Bitmap code = prizeCode();

        // Still logged in as the member who won, so the scan must be refused with the
        // not-a-merchant toast.
        MipcaActivityCapture plain = scanner();
        fromAlbum(plain, code);
        await(() -> "您不是商户，暂时无法扫码该码".equals(ShadowToast.getTextOfLatestToast()));

        login(MERCHANT, "merchant1");
        // The same code is scanned twice as merchant: the first check verifies it and the second
        // is told it was already redeemed, so the server keeps the redemption between scans.
        for (String answer : new String[] { "验证成功，可以进行发奖品", "该奖品已兑换" }) {
            MipcaActivityCapture scan = scanner();
            fromAlbum(scan, code);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
            // Confirms the delivery in the scan's question dialog; the answer only appears after
            // this click.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发货");
            await(() -> dialogSays(answer));
        }
    }

    @Test
    public void aCodeIsReadFromTheCameraPreview() throws Exception {
        login(MERCHANT, "merchant1");
        MipcaActivityCapture scan = scanner();
        // The private camera field of the CameraManager singleton is read by reflection, so the
        // frame goes to the camera the scanner opened.
        android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(
                cn.fenviren.zxing.camera.CameraManager.get(), "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR matrix is sized to the preview so each matrix cell maps to exactly one luma byte
        // of the frame.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(
                "http://www.app.example/index.php?c=qrcode&a=signact&stype=0001&id=1", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 layout: width*height luma bytes plus half as many chroma bytes, e.g. 640x480 gives
        // 307200 + 153600 = 460800; only the luma plane is written and the chroma stays 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A dark module becomes luma 0 and a light one 255, giving the decoder the highest
                // contrast.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        await(() -> dialogSays("欢迎参加本期会员见面会"));
    }

    @Test
    public void eachKindOfCodeReachesItsOwnCheck() {
        login(MERCHANT, "merchant1");
        // stype, id, the confirm button of the scan, and the answer shown
        String[][] codes = {
                { "0001", "1", null, "欢迎参加本期会员见面会" },
                { "0002", "99", "发货", "无效的二维码" },
                { "0004", "99", "确定", "约团不存在" },
                { "0006", "99", "验证", "无效的二维码" },
                { "0007", "99", "发货", "无效的二维码" } };
        // Each row is checked on a fresh scanner so no dialog of an earlier code is reused.
        for (String[] code : codes) {
            MipcaActivityCapture scan = scanner();
            // handleDecode is given a ready Result, skipping image decoding; the bitmap argument
            // is null.
            scan.handleDecode(new Result("http://www.app.example/index.php?c=qrcode&a=check&stype=" + code[0] + "&id=" + code[1],
                    null, null, BarcodeFormat.QR_CODE), null);
            // Code 0001 shows its answer straight away; the other kinds first ask for confirmation
            // with the named button.
            if (code[2] != null) {
                clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), code[2]);
            }
            await(() -> dialogSays(code[3]));
        }
        MipcaActivityCapture scan = scanner();
        // An stype with no check behind it, 0099 here, only gets the unrecognised-code toast.
        scan.handleDecode(new Result("http://www.app.example/index.php?c=qrcode&a=check&stype=0099&id=1", null, null,
                BarcodeFormat.QR_CODE), null);
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        // A code with stype 0003 starts WebActivity instead of a server check.
        scan.handleDecode(new Result("http://www.app.example/pay?stype=0003", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals(WebActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Matches the text in either the message or the info view of the newest dialog; it expects
     * some dialog to have been shown, since getLatestDialog is used without a null check.
     */
    private static boolean dialogSays(String text) {
        if (!ShadowDialog.getLatestDialog().isShowing()) {
            return false;
        }
        android.view.View message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        android.view.View info = ShadowDialog.getLatestDialog().findViewById(R.id.info);
        return message != null && text.equals(((TextView) message).getText().toString())
                || info != null && text.equals(((TextView) info).getText().toString());
    }
}
