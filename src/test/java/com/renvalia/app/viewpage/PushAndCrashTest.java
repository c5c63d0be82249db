/*
 * Checks two things set up when the application starts. The first runs push pre-init and init,
 * expects the stored token to stay empty, then hands a message to the push agent's handlers. It
 * checks that the notification carries the message's title and that a click starts
 * PrivacyActivity. The second checks that the default uncaught-exception handler is a
 * CrashHandler. It also checks that one crash both reaches the backend's crash reports and leads
 * to an exit attempt from a thread other than the test's.
 */
package com.renvalia.app.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.push.PushHelper;
import com.renvalia.app.util.CrashHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Await;

/** Push set-up once consent is given, a delivered message, and the crash handler the start installs. */
@RunWith(RobolectricTestRunner.class)
public class PushAndCrashTest {

    @Test
    public void pushRegistrationFailsHonestlyAndADeliveredMessageShowsAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushHelper.preInit(app);
        PushHelper.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above lets any posted registration callback run first, so the empty token is
        // the final stored value.
        assertEquals("", BaseApplication.application.getToken());

        PushAgent agent = PushAgent.getInstance(app);
        // The body's title is what the notification must show as its android.title extra.
        UMessage message = new UMessage(new JSONObject("{\"body\":{\"title\":\"Order shipped\",\"text\":\"No. 7\"}}"));
        agent.getMessageHandler().dealWithNotificationMessage(app, message);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Order shipped", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        agent.getNotificationClickHandler().launchApp(app, message);
        // A click on the notification opens the app at PrivacyActivity, the first screen of a
        // start.
        assertEquals(PrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartInstallsTheCrashHandlerWhichReportsACrash() throws Exception {
        // The backend must be running for the crash report to have a receiver.
        standin.AppBackend backend = standin.StandInServer.start().backend("mall.example");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        SecurityManager before = System.getSecurityManager();
        Thread main = Thread.currentThread();
        java.util.List<Thread> exits = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Allows every permission but exit, which becomes a SecurityException so the test JVM
        // survives. Exits from other threads are recorded, and those threads get a silent uncaught
        // handler, so the exception ends them quietly.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Attempts on the test thread are not recorded, so exits only fills when a worker
                // thread tries to exit.
                if (Thread.currentThread() != main) {
                    exits.add(Thread.currentThread());
                    Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
                    });
                }
                throw new SecurityException("the app would exit here");
            }
        });
        try {
            // The main looper stands still, as after a crash on the main thread: the app still exits.
            handler.uncaughtException(main, new IllegalStateException("boom"));
            Await.until("the crash report and the app's exit", () -> !backend.crashReports().isEmpty() && !exits.isEmpty(), () -> {
            });
        } finally {
            // Restored in finally so later tests run without this manager even if the wait fails.
            System.setSecurityManager(before);
        }
        com.google.gson.JsonObject report = backend.crashReports().get(0);
        // The report's type is RuntimeException although an IllegalStateException was thrown; the
        // thrown message still appears in its content.
        assertEquals("java.lang.RuntimeException", report.get("crash_type").getAsString());
        assertTrue(report.get("crash_content").getAsString().contains("boom"));
    }
}
