/*
 * Checks the main screen's page calls that reach outside services: WeChat pay and bind, the
 * unified pay plugin, location and map navigation. Before each test the server is started,
 * MainActivity set up, and the visible tab's WebView kept as page. Each test calls a handler
 * through PageBridge and then reads a toast, the pay plugin's last request, or the later answer
 * that reached the call's callback. Tests that need WeChat register a package of its name with the
 * shadow package manager first.
 */
package com.renvalia.app.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.renvalia.app.PageBridge;
import com.renvalia.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.Await;

/** The outside services the main screen's pages reach: payments, location, maps. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    private MainActivity activity;
    private WebView page;

    @Before
    public void start() throws Exception {
        standin.StandInServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // page stays null if no fragment is visible, and each test would then fail on its first
        // call.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                page = fragment.getView().findViewById(R.id.webView);
            }
        }
    }

    @Test
    public void aPageThatALinkLedToReachesNoHandler() throws Exception {
        // The page now shows a URL on another host; a handler call from it must get no answer.
        shadowOf(page).pushEntryToHistory("https://elsewhere.example/");
        assertNull(PageBridge.call(page, "getUserInfo", ""));
    }

    @Test
    public void payCallsEndUnpaidThroughTheCodesOwnPaths() throws Exception {
        // No WeChat package is installed here, so the pay call ends in the not-installed toast and
        // its callback never gets an answer.
        PageBridge.call(page, "wechatPay", "{\"prepayid\":\"wx1\",\"partnerid\":\"p\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        assertEquals(activity.getString(R.string.tip_un_install_wx), ShadowToast.getTextOfLatestToast());
        assertNull(PageBridge.laterAnswer(page));

        // payData travels as an escaped string inside the JSON and must reach the plugin as the
        // inner object text.
        PageBridge.call(page, "unionPay", "{\"payType\":\"alipay\",\"payData\":\"{\\\"order\\\":7}\"}");
        assertEquals("{\"order\":7}", UnifyPayPlugin.getInstance(activity).getLastRequest().payData);
        assertNull(PageBridge.laterAnswer(page));
    }

    @Test
    public void aLocationFixReachesThePage() throws Exception {
        // Permission and an enabled GPS provider are set before the call, so the location request
        // can be registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        PageBridge.call(page, "startOnceLocation", "");
        // Idling lets the request register on the main thread before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.09);
        fix.setLongitude(113.67);
        // The fix carries the current wall and elapsed time, like a fresh reading.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The fix reaches the page later, on the callback of the startOnceLocation call.
        JSONObject answer = new JSONObject(PageBridge.laterAnswer(page));
        assertEquals(23.09, answer.getDouble("latitude"), 1e-9);
        assertEquals(113.67, answer.getDouble("longitude"), 1e-9);
    }

    @Test
    public void weChatBindGoesThroughWeChatsAnswer() throws Exception {
        standin.AppBackend backend = standin.StandInServer.get().backend("mall.example");
        com.renvalia.app.bean.UserEntity user = new com.renvalia.app.bean.UserEntity();
        user.setSessionId(backend.signIn(backend.addAccount("bind01", "13900000002", "Bind#2024")));
        com.renvalia.app.manager.UserManager.getInstance().setCurrentUser(user);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new android.content.pm.ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        PageBridge.call(page, "wechatBind", "");
        android.content.Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips starts that are not aimed at the WeChat package until one is found or none are
        // left.
        while (ask != null && !"com.tencent.mm".equals(ask.getComponent().getPackageName())) {
            ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The request to WeChat must carry the wechat_bind state, which the answer below sends
        // back.
        assertEquals("wechat_bind", ask.getStringExtra("wx.state"));

        android.content.Intent answer = new android.content.Intent(activity, com.renvalia.appbuyer.wxapi.WXEntryActivity.class)
                .putExtra("wx.command", 1).putExtra("wx.errCode", 0)
                .putExtra("wx.code", "wx-code-7").putExtra("wx.state", "wechat_bind");
        Robolectric.buildActivity(com.renvalia.appbuyer.wxapi.WXEntryActivity.class, answer).setup();
        // laterAnswer throws checked exceptions, so the lambda wraps them to be callable by Await.
        Await.until("the bind's answer to the page", () -> {
            try {
                return PageBridge.laterAnswer(page) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertTrue(new JSONObject(PageBridge.laterAnswer(page)).getBoolean("success"));
    }

    @Test
    public void mapNavigationWithoutAMapAppSaysSo() throws Exception {
        PageBridge.call(page, "openMapNav", "{\"fromLat\":23.0,\"fromLng\":113.0,\"toLat\":23.1,\"toLng\":113.1}");
        // No map app is installed, so the call ends in this toast.
        assertEquals("没有可用的地图", ShadowToast.getTextOfLatestToast());
    }
}
