/*
 * Tests registration, login, session keeping and password recovery through the account screens
 * against the test server. Registration goes from the phone and SMS code screen to a second screen
 * that takes a header photo, a nickname and a password. The test then checks the stored member,
 * the uploaded picture and a login with the new password. tryLogin is the shared check: it drives
 * the login screen and reports whether the screen closed.
 */
package cn.fenviren.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import cn.fenviren.R;
import cn.fenviren.ServerTest;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.PasswordEncoder;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTest {

    private static final String PHONE = "13800000001";

    /**
     * Reads an app string resource, so prompts are compared with whatever text the resources give.
     */
    private static String text(int res) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(res);
    }

    /** Logs in through the login screen and tells whether it closed, logged in. */
    private boolean tryLogin(String phone, String password) {
        // Clearing the last toast first lets the wait end on this attempt's toast rather than an
        // earlier one. The result is true only if the screen closed.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        await(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing();
    }

    @Test
    public void registersWithCodeAndCroppedHeader() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RegFstActivity first = Robolectric.buildActivity(RegFstActivity.class).setup().get();
        type(first, R.id.et_phone, PHONE);
        click(first, R.id.btn_code);
        await(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the code has been sent, the code button is disabled.
        assertFalse(first.findViewById(R.id.btn_code).isEnabled());
        // The code the server issued for this phone under type "0" is typed back, whereas password
        // recovery reads type "1".
        type(first, R.id.et_code, server.smsCode(PHONE, "0"));
        click(first, R.id.btn_reg);
        // The next step is started for a result, so the wait is on that intent being recorded.
        await(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        Intent toSecond = shadowOf(first).getNextStartedActivityForResult().intent;

        // The controller is kept and handed to pickPhoto so the screen can be rebuilt. second is
        // read only afterwards, because the activity instance may have changed.
        org.robolectric.android.controller.ActivityController<RegSecActivity> screen =
                Robolectric.buildActivity(RegSecActivity.class, toSecond).setup();
        // the system makes the screen again while the album is open
        File header = pickPhoto(screen.get(), R.id.iv_header, screen);
        RegSecActivity second = screen.get();

        type(second, R.id.et_nick_name, "小明");
        type(second, R.id.et_password, "12345");
        type(second, R.id.et_repassword, "12345");
        ((android.widget.CheckBox) second.findViewById(R.id.cb_user_agreement)).setChecked(true);
        click(second, R.id.btn_reg);
        // A five-character password is refused with the password prompt, while six characters pass
        // below.
        assertEquals(text(R.string.please_right_pwd), ShadowToast.getTextOfLatestToast());

        type(second, R.id.et_password, "123456");
        type(second, R.id.et_repassword, "123456");
        click(second, R.id.btn_reg);
        await(second::isFinishing);
        // The finished screen returns the phone number to its caller.
        assertEquals(PHONE, shadowOf(second).getResultIntent().getStringExtra("phonenum"));

        JSONObject member = server.member(PHONE);
        assertEquals("小明", member.getString("nickname"));
        // The server holds the encoded password, not the plain one.
        assertEquals(PasswordEncoder.encode("123456", null), member.getString("password"));
        assertTrue(Files.readAllBytes(header.toPath()).length > 0);
        // The cropped file must be non-empty and byte for byte what the server holds under the
        // member's header URL.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(header.toPath()), server.upload(member.getString("headimgurl"))));
        assertTrue(tryLogin(PHONE, "123456"));
    }

    @Test
    public void logsInAndKeepsTheSession() {
        server.addMember(PHONE, PasswordEncoder.encode("secret1", null), "小红");
        assertTrue(tryLogin(PHONE, "secret1"));
        // Login fills the session with the phone and a token, and starts InitIntentService with
        // the setalias action.
        assertEquals(PHONE, UserSession.getInstance().getPhoneNum());
        assertNotNull(UserSession.getInstance().getToken());
        Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("cn.fenviren.service.InitIntentService", service.getAction());
        assertEquals("setalias", service.getStringExtra("action"));
    }

    @Test
    public void loginShowsTheServerErrorOrTheEmptyFieldPrompt() {
        server.addMember(PHONE, PasswordEncoder.encode("secret1", null), "小红");
        assertFalse(tryLogin(PHONE, "wrong"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // An empty phone is caught before anything is posted, so the dialog kept here is still the
        // latest afterwards.
        Dialog shown = ShadowDialog.getLatestDialog();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals(text(R.string.please_input_phone), ShadowToast.getTextOfLatestToast());
        // nothing was posted, so no progress dialog came up
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void findPasswordReplacesTheOldOne() {
        server.addMember(PHONE, PasswordEncoder.encode("oldpass", null), "小红");
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.et_phone, PHONE);
        click(find, R.id.btn_code);
        // Waits until the server has a type "1" code for the phone before typing it in.
        await(() -> server.smsCode(PHONE, "1") != null);
        type(find, R.id.et_code, server.smsCode(PHONE, "1"));
        type(find, R.id.et_new_pwd, "newpass");
        type(find, R.id.et_renew_pwd, "newpass");
        click(find, R.id.btn_submit);
        await(find::isFinishing);

        // After the reset, the old password no longer logs in and the new one does.
        assertFalse(tryLogin(PHONE, "oldpass"));
        assertTrue(tryLogin(PHONE, "newpass"));
    }
}
