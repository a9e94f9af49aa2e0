/*
 * Drives the app for 100 ticks. Each tick idles the main looper for 100 ms, sleeps 50 ms, and
 * starts whatever activity or IntentService the previous tick asked for. The first target is the
 * launch intent, or the class that the screen system property names. Activities are built and set
 * up, and IntentServices are created and their intents handled at once. A new toast is printed
 * once, and an implicit intent that matches no service in the app is printed and dropped.
 */
package cn.fenviren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import apiserver.ApiServer;

import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, against the API server replacement (its own one
 * when none is running): the launcher of the manifest, or the screen the property "screen"
 * names. For some seconds it then opens each screen and runs each service that the app starts,
 * and prints what it opens and the toasts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer server = null;
        // A BindException means the port is taken, and this case is treated as a server that is
        // already running; server stays null, so nothing is stopped at the end.
        try {
            server = new ApiServer(ApiServer.PORT);
            server.start();
        } catch (BindException e) {
            System.out.println("using the API server already running on port " + ApiServer.PORT);
        }
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen");
        Intent next = screen == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        String toast = null;
        for (int tick = 0; tick < 100; tick++) {
            if (next != null) {
                // next carries a component here. The first intent is explicit, and a later
                // implicit one either has its class set below or is dropped.
                Class<?> type = Class.forName(next.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    System.out.println("service: " + type.getSimpleName() + " " + next.getExtras());
                    Robolectric.buildIntentService((Class<IntentService>) type, next).create().handleIntent();
                } else {
                    System.out.println("screen: " + type.getSimpleName());
                    Robolectric.buildActivity((Class<Activity>) type, next).setup();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // Each toast is compared with the last one printed, so a toast seen over several ticks
            // prints only once; the same text shown twice in a row is also printed only once.
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast: " + toast);
            }
            // Only one intent is taken per tick, and activities come before services, so the
            // others wait in their queues for later ticks.
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedService();
            }
            // An implicit intent is only looked up as a service here, so an implicit intent for an
            // activity is reported as outside the app.
            if (next != null && next.getComponent() == null) {
                ResolveInfo service = app.getPackageManager().resolveService(next, 0);
                if (service == null) {
                    System.out.println("outside the app: " + next);
                    next = null;
                } else {
                    next.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
                }
            }
        }
        if (server != null) {
            server.stop();
        }
    }
}
