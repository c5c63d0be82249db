/*
 * Builds three screens on their own and checks them through views and Robolectric shadows: the
 * permission list with its push switch, WebviewActivity with a URL extra, and OpenPDFActivity with
 * a url extra. The switch's effect is read back from SharedPreferencesUtils and the push agent.
 * The web screen is closed by a PageBridge call, as a page script would make it.
 */
package com.renvalia.app.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Switch;

import com.renvalia.app.PageBridge;
import com.renvalia.app.R;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens the main screen's pages open: permissions and push switch, web page, PDF. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void permissionScreenExplainsEachPermissionAndSwitchesPush() {
        AppGrantAllActivity activity = Robolectric.buildActivity(AppGrantAllActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out creates the RecyclerView's child views; without it getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);
        assertEquals(4, list.getAdapter().getItemCount());
        // Tapping the third of the four rows must show its explaining dialog.
        list.getChildAt(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Switch push = activity.findViewById(R.id.switch_push);
        push.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The default is false, so true can only come from the switch; the check below uses
        // default true for the same reason.
        assertTrue((Boolean) SharedPreferencesUtils.getParam(SharedPreferencesUtils.APP_INT_UMENG, false));
        push.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) SharedPreferencesUtils.getParam(SharedPreferencesUtils.APP_INT_UMENG, true));
        assertFalse(PushAgent.getInstance(RuntimeEnvironment.getApplication()).isEnabled());
    }

    @Test
    public void webPageLoadsItsUrlAndClosesOnThePagesOnBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(Constants.WEBVIEW_URL, "https://appbuyer.mall.example/agreement");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://appbuyer.mall.example/agreement", shadowOf(web).getLastLoadedUrl());

        // The page's onBack call, with an empty argument, must finish the screen.
        PageBridge.call(web, "onBack", "");

        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfScreenOpensTheDocumentInTheViewerPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenPDFActivity.class)
                .putExtra("url", "https://statics.mall.example/contract.pdf");
        OpenPDFActivity activity = Robolectric.buildActivity(OpenPDFActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.bridge_web_view);
        // The PDF URL is appended to the local asset's address as its query, unencoded.
        assertEquals("file:///android_asset/pdf.html?https://statics.mall.example/contract.pdf",
                shadowOf(web).getLastLoadedUrl());
    }
}
