/*
 * Checks the main screen under Robolectric: its tab bar and the native jobs its web pages reach
 * through the JS bridge. Before each test the local server is started and a fresh MainActivity set
 * up; PageBridge then plays the page's side on the visible tab's WebView. Results are read from
 * started intents, saved preferences and UserManager. Tests that need a signed-in user register an
 * account on the mall.example backend and put its session into UserManager first, and answers that
 * come later are waited for with Await.until.
 */
package com.renvalia.app.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.renvalia.app.PageBridge;
import com.renvalia.app.R;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.viewpage.union.DriverMainActivity;
import com.renvalia.app.viewpage.union.SellerMainActivity;

import standin.AppBackend;
import standin.StandInServer;
import testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: its tabs, and the native jobs its web pages call through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        standin.StandInServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted work, so the first tab's fragment is shown before a test looks
        // for its WebView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the WebView of the first visible fragment, and fails the test if no tab is shown.
     */
    private WebView visiblePage() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getView().findViewById(R.id.webView);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /**
     * Pops the next started intent, so each call consumes one start; null when none is left.
     */
    private String nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsFiveTabsAndSwitchesBetweenThem() {
        View tabs = activity.findViewById(R.id.ra_group);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The fourth radio's label is checked against the expected cart title text.
        assertEquals("购物车", ((android.widget.TextView) activity.findViewById(R.id.radio_3)).getText().toString());
        WebView first = visiblePage();

        activity.findViewById(R.id.radio_2).performClick();
        // Idling lets the fragment switch finish before the visible page is looked up again.
        shadowOf(Looper.getMainLooper()).idle();

        WebView second = visiblePage();
        assertNotNull(second);
        assertEquals(false, first == second);
        // Only the two tabs visited so far have fragments, and the first one is kept after the
        // switch.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void pageCallsReachTheirNativeJobs() throws Exception {
        View tabs = activity.findViewById(R.id.ra_group);
        WebView page = visiblePage();

        // hiddenTab answers on its callback; the string compared is the answer PageBridge decoded
        // from the last script run.
        assertEquals("{\"success\":true}", PageBridge.call(page, "hiddenTab", ""));
        assertEquals(View.GONE, tabs.getVisibility());
        // Index 0 is sent as JSON data; the tab bar must become visible again.
        PageBridge.call(page, "showTab", "{\"index\":0}");
        assertEquals(View.VISIBLE, tabs.getVisibility());

        PageBridge.call(page, "openWebPage", "{\"url\":\"https://appbuyer.mall.example/help\"}");
        // Popped directly rather than through nextStarted, because the URL extra is checked as
        // well.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://appbuyer.mall.example/help", web.getStringExtra(Constants.WEBVIEW_URL));

        PageBridge.call(page, "openPdf", "{\"url\":\"https://statics.mall.example/a.pdf\"}");
        assertEquals(OpenPDFActivity.class.getName(), nextStarted());
        PageBridge.call(page, "openPermission", "");
        assertEquals(AppGrantAllActivity.class.getName(), nextStarted());

        PageBridge.call(page, "switchRole", "{\"type\":\"seller\"}");
        assertEquals(SellerMainActivity.class.getName(), nextStarted());
        // The role is both saved as the switch type and used to start the seller home.
        assertEquals("seller", SharedPreferencesUtils.getAppSwitchType());

        // getUserInfo answers with the current user's data as JSON, so a user with a known mobile
        // is set first.
        UserEntity user = new UserEntity();
        user.setSessionId("token-1");
        user.setMobile("13800000000");
        UserManager.getInstance().setCurrentUser(user);
        String info = PageBridge.call(page, "getUserInfo", "");
        assertEquals("13800000000", new org.json.JSONObject(info).getString("mobile"));

        PageBridge.call(page, "logout", "");
        assertEquals(LoginActivity.class.getName(), nextStarted());
        // The bridge's logout clears the current user as well as starting the login screen.
        assertNull(UserManager.getInstance().getCurrentUser());
    }

    @Test
    public void theDriverRoleOpensTheDriverScreen() throws Exception {
        AppBackend backend = StandInServer.get().backend("mall.example");
        AppBackend.Account account = backend.addAccount("driver01", "13900000001", "Driver#2024");
        // Role 2 is what the backend reports for this account; the test expects it to lead to the
        // driver screen.
        account.driverRole = 2;
        UserEntity user = new UserEntity();
        user.setSessionId(backend.signIn(account));
        UserManager.getInstance().setCurrentUser(user);

        // Peeked, not popped, so the wait below can tell a new start from whatever was already
        // queued.
        Intent before = shadowOf(activity).peekNextStartedActivity();
        PageBridge.call(visiblePage(), "driverRole", "");
        // the role's answer is saved, then the screen for it started
        Await.until("a screen started on the role's answer", () -> shadowOf(activity).peekNextStartedActivity() != before);

        // The role is saved as the string 2 before the driver screen is started.
        assertEquals("2", SharedPreferencesUtils.getUserRole());
        assertEquals(DriverMainActivity.class.getName(), nextStarted());
    }

    @Test
    public void theBankPageOpensInTheWebSdk() throws Exception {
        AppBackend backend = StandInServer.get().backend("mall.example");
        UserEntity user = new UserEntity();
        user.setSessionId(backend.signIn(backend.addAccount("bank01", "13900000004", "Bank#2024")));
        UserManager.getInstance().setCurrentUser(user);

        PageBridge.call(visiblePage(), "openBank", "");
        // A one-slot array lets the lambda keep the class name found; starts from other packages
        // are popped and dropped while waiting.
        String[] started = new String[1];
        Await.until("a page of the web SDK started", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().startsWith("com.webank.cfasdk")) {
                started[0] = next.getComponent().getClassName();
            }
            return started[0] != null;
        });

        assertEquals(com.webank.cfasdk.activity.WebViewActivity.class.getName(), started[0]);
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSendsToTheLogin() throws Exception {
        UserEntity user = new UserEntity();
        // A session id the server does not know; the second MainActivity built below makes its
        // requests with it.
        user.setSessionId("expired-token");
        UserManager.getInstance().setCurrentUser(user);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        java.util.List<String> started = new java.util.ArrayList<>();
        // the server's refusal of the token signs the user out, then the login screen is started
        Await.until("the sign-out and the login screen", () -> {
            // Drains every start recorded so far, since other screens may start before the login
            // one.
            for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return UserManager.getInstance().getCurrentUser() == null && started.contains(LoginActivity.class.getName());
        });

        assertNull(UserManager.getInstance().getCurrentUser());
        assertTrue(started.contains(LoginActivity.class.getName()));
    }
}
