/*
 * Tests the auto_login action of InitIntentService against the test API server. After a login
 * through LoginActivity, the service renews the stored session from the server and keeps the
 * password in memory only. It passes over an empty answer, and it clears the token and the session
 * id once a fresh server no longer knows the session.
 */
package cn.fenviren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;

import apiserver.ApiServer;
import cn.fenviren.R;
import cn.fenviren.ServerTest;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.PasswordEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitIntentServiceTest extends ServerTest {

    private static final String PHONE = "13800000002";

    private void autoLogin() {
        // The service is built and its intent handled directly, with the action it reads from the
        // extras; await then runs the main looper so the reply is handled.
        Intent intent = new Intent("cn.fenviren.service.InitIntentService").putExtra("action", "auto_login");
        Robolectric.buildIntentService(InitIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void autoLoginRenewsTheStoredSessionAndClearsAnExpiredOne() throws Exception {
        server.addMember(PHONE, PasswordEncoder.encode("secret1", null), "小刚");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        await(login::isFinishing);
        // the typed password is kept in memory, never in the stored preferences
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getAll().containsValue("secret1"));

        server.member(PHONE).put("nickname", "小刚刚");
        autoLogin();
        await(() -> "小刚刚".equals(UserSession.getInstance().getNickname()));
        assertEquals("secret1", UserSession.getInstance().getPassword());
        // an empty answer renews nothing; the next one renews the session again
        server.answer("member/autologin", "");
        autoLogin();
        await(() -> !server.answering());
        server.member(PHONE).put("nickname", "小刚");
        autoLogin();
        await(() -> "小刚".equals(UserSession.getInstance().getNickname()));

        // A new server knows no session: the stored one has expired.
        server.stop();
        // A new ApiServer starts empty, so it does not know the session and token that the login
        // stored.
        server = new ApiServer(ApiServer.PORT);
        server.start();
        autoLogin();
        await(() -> UserSession.getInstance().getToken().isEmpty());
        assertEquals("", UserSession.getInstance().getSessionId());
    }
}
