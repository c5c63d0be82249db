/*
 * Drives the main screen's web page through its WebChromeClient the way a page would. start()
 * signs a user into the test backend, opens MainActivity, and keeps the visible tab fragment and
 * its WebView. choose() asks for a file with one accept type and records what the page's callback
 * gets in received and answered. Each test takes one route: the popup, a started intent or the
 * permission screen. It feeds the result back through the fragment or the activity and checks the
 * Uris the page receives.
 */
package com.renvalia.app.viewpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.renvalia.app.R;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import me.weyye.hipermission.PermissionActivity;

/** A web page's file input: a picture from the album or the camera, and the face video; the page's camera. */
@RunWith(RobolectricTestRunner.class)
public class PageUploadTest {
    private MainActivity activity;
    /**
     * The fragment visible after start-up; these tests hand picker and camera results straight to
     * its onActivityResult.
     */
    private Fragment tab;
    private WebView page;
    /**
     * What the page's file callback was last given; null after a cancel or a refusal, which
     * answered tells apart from no answer at all.
     */
    private Uri[] received;
    private boolean answered;

    @Before
    public void start() throws Exception {
        // The backend must run before signIn, since the session id the user carries comes from it.
        standin.AppBackend backend = standin.StandInServer.start().backend("mall.example");
        // FileProvider keeps its roots in a static cache, which would still hold an earlier test's folders
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Granting these up front sends choose() straight to the popup or capture; one test denies
        // CAMERA again to take the permission-screen route.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserEntity user = new UserEntity();
        user.setSessionId(backend.signIn(backend.addAccount("upload01", "13900000003", "Upload#2024")));
        user.setNeedPhotosBtn("true");
        UserManager.getInstance().setCurrentUser(user);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during start-up, such as fragment transactions, before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // If several fragments are visible the last one wins; if none is, tab and page stay null
        // and every test fails on first use.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                tab = fragment;
                page = fragment.getView().findViewById(R.id.webView);
            }
        }
    }

    /**
     * Calls onShowFileChooser directly with hand-made params: open mode, one accept type, no
     * capture, and a null createIntent, so the client must build its own intent. Idling afterwards
     * lets the popup, permission screen or capture intent appear before the test reads it.
     */
    private void choose(final String accept) {
        ValueCallback<Uri[]> callback = value -> {
            // Set before received so that a null value still counts as an answer.
            answered = true;
            received = value;
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{accept}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops started intents until one has the action itself or carries it in its wrapped
     * EXTRA_INTENT; the outer intent is returned. Non-matching intents are consumed on the way, so
     * a later call cannot find them.
     */
    private Intent nextStarted(String action) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            if (action.equals(next.getAction()) || inner != null && action.equals(inner.getAction())) {
                return next;
            }
        }
        throw new AssertionError("nothing started for " + action);
    }

    @Test
    public void aPictureFromTheAlbumReachesThePage() throws Exception {
        choose("image/*");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photos_btn).performClick();
        // Only checks that a chooser was started; the picked file and its result are built by hand
        // below.
        nextStarted(Intent.ACTION_CHOOSER);

        // An 8 by 8 PNG in the cache dir gives a real file behind the Uri handed back.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These tests send request code 1 for the album and 2 for the camera, straight to the
        // fragment.
        tab.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The page gets exactly the picked Uri as a one-element array.
        assertArrayEquals(new Uri[]{Uri.fromFile(picture)}, received);
    }

    @Test
    public void aCameraShotReachesThePageAndCancelAnswersNothing() {
        choose("image/*");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.camera_btn).performClick();
        // The capture intent carries the output Uri in EXTRA_OUTPUT; it comes from the
        // FileProvider with this authority, whose stale roots start() clears.
        Intent capture = nextStarted(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.renvalia.appbuyer.provider", output.getAuthority());
        // The camera result has no data intent; the fragment must answer with the output Uri it
        // handed out.
        tab.onActivityResult(2, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, received);

        // answered is reset so the cancel's answer is seen on its own; received is not, so the
        // null asserted below must come from the cancel.
        answered = false;
        choose("image/*");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cancel_btn).performClick();
        assertEquals(true, answered);
        assertNull(received);
    }

    @Test
    public void aRefusedCameraAnswersThePageWithNothing() {
        // With CAMERA denied, choose() starts the permission activity instead of showing the
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        choose("image/*");
        // Read with getNextStartedActivity, since this intent is matched by its component, not by
        // an action.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // A denial for the last requested permission must reach the page as a null answer rather
        // than leaving its callback waiting.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(true, answered);
        assertNull(received);
    }

    @Test
    public void theFaceVideoRecordedForThePageReachesIt() {
        // A video accept type starts video capture without any popup click.
        choose("video/*");
        Intent record = nextStarted(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri video = Uri.parse("content://media/external/video/media/7");

        // This result goes through the activity's shadow, matched to the started record intent,
        // rather than straight to the fragment.
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().setData(video));

        assertNotNull(received);
        assertEquals(video, received[0]);
    }

    @Test
    public void onlyTheAppsOwnPagesGetCameraAndMicrophone() {
        // The origin of the page's own URL is granted camera and microphone; another host is
        // denied.
        assertEquals("grant", askForCamera(Uri.parse(page.getUrl())));
        assertEquals("deny", askForCamera(Uri.parse("https://elsewhere.example/")));
    }

    /**
     * Gives "grant" or "deny" by which method the client calls, or null if it calls neither before
     * returning.
     */
    private String askForCamera(final Uri origin) {
        final String[] answer = {null};
        shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return origin; }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "grant"; }
            @Override public void deny() { answer[0] = "deny"; }
        });
        return answer[0];
    }
}
