/*
 * Drives the SDK end to end under Robolectric against a local test server: launch and its ticket
 * check, the web container's title bar and back handling, the JS bridge's methods, the album,
 * camera and face flows, the PDF viewer and log reporting. The launch callbacks append to events,
 * which tests poll for the launch's outcome. Page calls go through send, which invokes the
 * bridge's callNative on a separate thread. awaitReply then polls the WebView's last evaluated
 * script for the JS callback carrying that call's id. The SDK config is a singleton, so setUp
 * clears its token and title bar config, and tearDown undoes any Rx scheduler overrides.
 */
package com.webank.cfasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.webank.cfasdk.activity.PdfActivity;
import com.webank.cfasdk.activity.WebViewActivity;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.components.CfaWebView;
import com.webank.cfasdk.components.camera.CameraActivity2;
import com.webank.cfasdk.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.face.live.fragment.FaceLiveFragment;

import com.webank.mbank.facelight.ui.FaceVerifyActivity;

import standin.CfaBackend;
import standin.Http;
import standin.StandInServer;
import testing.Await;

/**
 * The web SDK from its launch (as WechatBankInit calls it) against the backend's stand-in; page
 * calls are simulated through the bridge object CfaWebView exposes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebankCfaSDKTest {
    private static final String APP_ID = "renvalia-buyer";
    private static final String H5_APP_ID = "h5-bank-page";
    private static final String URL = "https://h5.service.example/bank/index.html";

    /**
     * Launch callback names in the order they fire, such as "onSuccess" or "onFailure <message>".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Counts calls within one test so every reply can be matched to its call by id.
     */
    private int callId;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The config outlives each test, so a login token or title bar left by an earlier test
        // would change this test's outcome.
        CfaSDKConfig.get().setWebankToken("");
        CfaSDKConfig.get().setTitleBarConfig(null);
    }

    @After
    public void tearDown() {
        // Removes the scheduler handlers that the token poll test installs, so later tests get the
        // real schedulers.
        RxJavaPlugins.reset();
    }

    // ---- launch

    @Test
    public void launchWithIssuedTicketOpensWebContainer() {
        FragmentActivity host = launch(CfaBackend.issueTicket(APP_ID));
        idleUntil("the launch's outcome", () -> !events.isEmpty());
        // Exactly one callback is expected; a second entry would also fail this comparison.
        assertEquals("[onSuccess]", events.toString());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("url"));
        assertEquals(APP_ID, CfaSDKConfig.get().getAppId());
    }

    @Test
    public void launchWithTicketOfAnotherAppIsRefusedWithToast() {
        FragmentActivity host = launch(CfaBackend.issueTicket("another-app"));
        idleUntil("the launch's outcome", () -> !events.isEmpty());
        // A ticket issued for another app id is refused by the server's check, and its checkResult
        // appears in the failure message.
        assertTrue(events.get(0), events.get(0).startsWith("onFailure") && events.get(0).contains("checkResult='1'"));
        assertTrue(ShadowToast.showedCustomToast("鉴权失败！", R.id.tv_message));
        // No activity was started, so the web container never opened.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The request goes out encrypted; a reply whose body was changed on the way fails its check. */
    @Test
    public void tamperedReplyIsRefused() throws Exception {
        StandInServer server = StandInServer.get();
        List<String> wire = new ArrayList<>();
        // The current handler is kept so the finally block can put it back for later tests.
        com.sun.net.httpserver.HttpHandler before = server.backend("cmefop.service.example");
        // A fresh backend on another host plays the real server behind the intercepting route.
        server.route("origin.cfa.example", new CfaBackend());
        server.route("cmefop.service.example", exchange -> {
            String body = Http.body(exchange);
            wire.add(body);
            // Forwards the captured request to the origin host unchanged so the reply carries a
            // valid signature.
            Request.Builder forward = new Request.Builder().url(server.url() + exchange.getRequestURI())
                    .header("Host", "origin.cfa.example")
                    .post(RequestBody.create(MediaType.parse("application/json"), body));
            // Only these two headers are copied, and only when present.
            for (String name : new String[]{"decryptKey", "webankToken"}) {
                if (exchange.getRequestHeaders().getFirst(name) != null) {
                    forward.header(name, exchange.getRequestHeaders().getFirst(name));
                }
            }
            try (Response reply = new OkHttpClient().newCall(forward.build()).execute()) {
                JsonObject json = JsonParser.parseString(reply.body().string()).getAsJsonObject();
                String signed = json.get("body").getAsString();
                // Flips the first character of the signed body (A becomes B, anything else becomes
                // A), so the signature no longer matches.
                json.addProperty("body", (signed.charAt(0) == 'A' ? "B" : "A") + signed.substring(1));
                Http.json(exchange, json.toString());
            }
        });
        try {
            launch(CfaBackend.issueTicket(APP_ID));
            idleUntil("the launch's outcome", () -> !events.isEmpty());
        } finally {
            // Restored in finally so a failed wait does not leave the tampering route for other
            // tests.
            server.route("cmefop.service.example", before);
        }
        JsonObject sent = JsonParser.parseString(wire.get(0)).getAsJsonObject();
        // The wire form holds a single body field, and the app id does not appear in plain text.
        assertEquals("[body]", sent.keySet().toString());
        assertFalse(wire.get(0).contains(APP_ID));
        // The SDK reports the failed check to the launch callback with this code.
        assertTrue(events.toString(), events.get(0).contains("FE5000"));
    }

    // ---- web container

    @Test
    public void webContainerTitleBackCloseAndFinishListener() {
        WebViewActivity page = openWebContainer();
        CfaWebView webView = page.findViewById(R.id.cfa_webview);
        // The container loads the URL given at launch.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "银行服务");
        assertEquals("银行服务", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        // White, as set through setTitleTextColor in launch.
        assertEquals(0xffffffff, ((TextView) page.findViewById(R.id.title_bar_title)).getCurrentTextColor());
        // close sits next to back (LEFT) in this launch's config
        View close = page.findViewById(R.id.title_bar_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        // a screenshot (a new image the app did not write) is warned about
        page.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build(), null, false);
        idleUntil("the screenshot warning", () -> ShadowToast.showedCustomToast("为保护个人信息，请勿将截图发送他人", R.id.tv_message));

        // While the WebView can go back, the back key navigates in the page instead of closing the
        // container.
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        // With no history left, the title bar's left button finishes the container.
        page.findViewById(R.id.title_bar_left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeButtonEndsContainerAndCallsFinishListener() {
        FragmentActivity host = launch(CfaBackend.issueTicket(APP_ID));
        idleUntil("the launch's outcome", () -> !events.isEmpty());
        org.robolectric.android.controller.ActivityController<WebViewActivity> page =
                Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The launch's onSuccess is cleared so only the finish listener's entry remains.
        events.clear();
        page.get().findViewById(R.id.title_bar_close).performClick();
        assertTrue(page.get().isFinishing());
        // The finish listener fires only once the container is destroyed, so the full lifecycle is
        // run before checking.
        page.pause().stop().destroy();
        assertEquals("[onFinish]", events.toString());
    }

    // ---- JS methods

    @Test
    public void jsLoginThenNeedAuthMethodPassesTheCheck() throws Exception {
        WebViewActivity page = openWebContainer();
        String jsTicket = CfaBackend.issueJsTicket(H5_APP_ID);
        String auth = "{\"appid\":\"" + H5_APP_ID + "\",\"jsTicket\":\"" + jsTicket + "\"}";

        // Before cfaSDKLogin there is no token, so even a valid jsTicket is refused with
        // CFA_E0005.
        assertTrue(call(page, "takePhoto", auth).contains("\"code\":\"CFA_E0005\""));
        // An unknown method name answers CFA_E0001.
        assertTrue(call(page, "noSuchMethod", "{}").contains("\"code\":\"CFA_E0001\""));
        Object bridge = shadowOf((CfaWebView) page.findViewById(R.id.cfa_webview)).getJavascriptInterface(CfaWebView.JS_OBJECT);
        // The bridge class is reached by reflection, so setAccessible is needed before invoking
        // its method.
        Method list = bridge.getClass().getMethod("getSupportMethodList");
        list.setAccessible(true);
        assertTrue(((String) list.invoke(bridge)).contains("'cfaSDKLogin'"));

        String login = call(page, "cfaSDKLogin", "{\"appid\":\"" + H5_APP_ID + "\",\"authCode\":\"" + CfaBackend.issueAuthCode(H5_APP_ID) + "\"}");
        assertTrue(login, login.contains("\"code\":\"0\"") && login.contains("登录成功"));
        // A successful login stores a non-empty token in the shared config.
        assertFalse(CfaSDKConfig.get().getWebankToken().isEmpty());

        // A jsTicket the server never issued fails the method check with CFA_E0006.
        assertTrue(call(page, "takePhoto", "{\"appid\":\"" + H5_APP_ID + "\",\"jsTicket\":\"forged\"}").contains("\"code\":\"CFA_E0006\""));

        // the check passes: the photo source popup opens; dismissing it answers CFA_E0009
        String id = send(page, "takePhoto", auth);
        PopupWindow popup = idleUntilPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();
        // Cancelling the source popup answers the pending call with CFA_E0009.
        assertTrue(awaitReply(page, id).contains("\"code\":\"CFA_E0009\""));
    }

    @Test
    public void aPageThatALinkLedToGetsNoAnswer() throws Exception {
        WebViewActivity page = openWebContainer();
        CfaWebView webView = page.findViewById(R.id.cfa_webview);
        // The page now shows another origin, so answers for calls made before are not delivered.
        shadowOf(webView).pushEntryToHistory("https://elsewhere.example/");
        String id = send(page, "noSuchMethod", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a null script into "null", so the check also holds when nothing was
        // evaluated.
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"" + id + "\""));
    }

    @Test
    public void safeScreenReachEndAndClosePage() throws Exception {
        WebViewActivity page = openWebContainer();
        assertTrue(call(page, "setSafeScreen", "{}").contains("\"code\":\"0\""));
        // setSafeScreen sets FLAG_SECURE on the window and unsetSafeScreen clears it.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(call(page, "unsetSafeScreen", "{}").contains("\"code\":\"0\""));
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        CfaWebView webView = page.findViewById(R.id.cfa_webview);
        // reachEnd and closePage send no answer, so the last evaluated script must stay the one
        // recorded here.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        send(page, "reachEnd", "{}");
        send(page, "closePage", "{}");
        idleUntil("the page to close", page::isFinishing);
        assertEquals(before, shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** After login the token is checked every 120 s; a failed check clears it. */
    @Test
    public void tokenPollClearsRefusedToken() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Installed before the container opens so that the poll's 120 s timer runs on this virtual
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        WebViewActivity page = openWebContainer();
        // from the login on, the page's requests run on the thread that makes them: the poll's check
        // is answered within the clock's step, its answer waits on the looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        call(page, "cfaSDKLogin", "{\"appid\":\"" + H5_APP_ID + "\",\"authCode\":\"" + CfaBackend.issueAuthCode(H5_APP_ID) + "\"}");
        String token = CfaSDKConfig.get().getWebankToken();
        clock.advanceTimeBy(120, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The first tick checks a valid token and leaves it unchanged.
        assertEquals(token, CfaSDKConfig.get().getWebankToken());

        // A token the server did not issue, so the next check fails and clears it.
        CfaSDKConfig.get().setWebankToken(token + "0");
        clock.advanceTimeBy(120, TimeUnit.SECONDS);
        idleUntil("the refused token cleared", () -> CfaSDKConfig.get().getWebankToken().isEmpty());
    }

    // ---- takePhoto

    /** Album: a refused rationale answers CFA_E0008; an agreed one picks, uploads and answers the reference. */
    @Test
    public void takePhotoFromAlbumUploadsThePicture() throws Exception {
        WebViewActivity page = loggedInPage();
        String data = "{\"appid\":\"" + H5_APP_ID + "\",\"jsTicket\":\"" + CfaBackend.issueJsTicket(H5_APP_ID) + "\",\"scene\":\"CFA_C0004\"}";
        String id = send(page, "takePhoto", data);
        pickSource(R.id.tv_album);
        // Refusing the permission rationale ends the call with CFA_E0008 and USER_CANCEL.
        rationale(R.id.negtive);
        assertTrue(awaitReply(page, id).contains("{\"code\":\"CFA_E0008\",\"result\":\"USER_CANCEL\"}"));

        id = send(page, "takePhoto", data);
        pickSource(R.id.tv_album);
        rationale(R.id.positive);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The album asks only for READ_EXTERNAL_STORAGE.
        assertEquals("[android.permission.READ_EXTERNAL_STORAGE]", java.util.Arrays.toString(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result 0 is PackageManager.PERMISSION_GRANTED, matching the grant made just before.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(page.getCacheDir(), "album.png");
        // A 40x30 PNG in the cache directory plays the picture chosen in the album.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        String reply = awaitReply(page, id);
        // The reply has the form callback("id",{...}); the first comma ends the id, and dropping
        // the last character removes the closing parenthesis, leaving the answer's JSON.
        JsonObject result = JsonParser.parseString(reply.substring(reply.indexOf(",") + 1, reply.length() - 1))
                .getAsJsonObject().getAsJsonObject("result");
        // The second dot-separated part of signatureStr names the upload's type, OCR for this
        // scene.
        assertTrue(reply, reply.contains("\"code\":\"0\"") && result.get("signatureStr").getAsString().split("\\.")[1].equals("OCR"));
        assertTrue(result.get("name").getAsString().endsWith(".jpg"));
        // The uri is the image host's path followed by the uploaded name.
        assertEquals("https://cfa.service.example/image/" + result.get("name").getAsString(), result.get("uri").getAsString());

        // the token expires between the method check and the upload: CFA_E0005
        id = send(page, "takePhoto", data);
        pickSource(R.id.tv_album);
        // The permission is already granted, so no rationale appears and the album opens straight
        // away.
        pick = shadowOf(page).getNextStartedActivityForResult();
        // The token changes after the method check passed, so only the upload sees it and is
        // refused with CFA_E0005.
        CfaSDKConfig.get().setWebankToken("expired");
        shadowOf(page).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        assertTrue(awaitReply(page, id).contains("\"code\":\"CFA_E0005\""));
    }

    /**
     * faceVerify: the page's call opens the face entry, which asks for the agreement before the face
     * SDK starts; past its guide, a drawn face passes the live page and the upload, and the page
     * gets the faceId.
     */
    @Test
    public void faceVerifyGivesThePageTheFaceIdOfAPassedCheck() throws Exception {
        // Prepares the face frames helper before any face page is built.
        app.face.live.FaceFrames.phone();
        WebViewActivity page = loggedInPage();
        String data = "{\"appid\":\"" + H5_APP_ID + "\",\"jsTicket\":\"" + CfaBackend.issueJsTicket(H5_APP_ID)
                + "\",\"extParams\":{\"faceScene\":\"CFA_F0001\",\"ccifNo\":\"C100\",\"isFromH5\":\"1\"}}";
        String id = send(page, "faceVerify", data);
        Intent[] entry = new Intent[1];
        // Other started activities are drained and ignored until the face entry appears.
        idleUntil("the face entry started", () -> {
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().endsWith("FaceEntryActivity")) {
                entry[0] = next;
            }
            return entry[0] != null;
        });

        com.webank.cfasdk.activity.FaceEntryActivity face =
                Robolectric.buildActivity(com.webank.cfasdk.activity.FaceEntryActivity.class, entry[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        face.findViewById(R.id.btn_goto_verify).performClick();
        idleUntil("the agreement's toast", () -> {
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            return toast != null && "请先勾选协议".equals(
                    ((android.widget.TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString());
        });
        // Without the agreement box ticked, the verify button only shows the toast and starts
        // nothing.
        assertNull(shadowOf(face).getNextStartedActivity());

        // Ticks the agreement so the next click starts the face SDK's page.
        face.findViewById(R.id.toggleButton).performClick();
        face.findViewById(R.id.btn_goto_verify).performClick();
        Intent[] verify = new Intent[1];
        idleUntil("the face SDK's page started", () -> (verify[0] = shadowOf(face).getNextStartedActivity()) != null);
        android.app.Activity sdk = Robolectric.buildActivity(FaceVerifyActivity.class, verify[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Ends the SDK's guide, which puts the live fragment in its container.
        sdk.findViewById(R.id.wb_face_light_face_verify_guide_btn_end).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FaceLiveFragment live = (FaceLiveFragment) sdk.getFragmentManager().findFragmentById(R.id.wb_face_light_fragment_container);
        int[] tick = new int[1];
        // Feeds 200 frames of a drawn face, each with the next tick value.
        app.face.live.FaceFrames.feed(live, 200, () -> app.face.live.FaceFrames.person(live, tick[0]++));
        // Between polls the helper steps the pages after the live check, until the face entry
        // finishes.
        Await.until("the face entry to finish with the check", face::isFinishing, () -> app.face.live.FaceFrames.afterLivePage(live));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(face).getResultCode());
        // The face entry's result is handed back to the page as if the system returned it.
        shadowOf(page).receiveResult(entry[0], shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        String reply = awaitReply(page, id);
        String faceId = shadowOf(face).getResultIntent().getStringExtra("faceId");
        assertTrue(reply, reply.contains("\"code\":\"0\"") && reply.contains(faceId));
        // The server recorded this faceId as a passed comparison.
        assertTrue(standin.FaceCompare.passed.containsKey(faceId));
    }

    /** Camera: the document camera captures the given frame, crops it to the scene's frame, saves and uploads it. */
    @Test
    @Config(shadows = WebankCfaSDKTest.FrameCamera.class, qualifiers = "w360dp-h640dp")
    public void takePhotoWithDocumentCameraUploadsTheCrop() throws Exception {
        // The device must report a camera feature and a camera 0 mounted at 90 degrees, which
        // makes the saved photo rotated.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The frame's size does not matter; takePicture scales it to the camera's picture size.
        FrameCamera.frame = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        FrameCamera.frame.eraseColor(0xff3366cc);

        WebViewActivity page = loggedInPage();
        String data = "{\"appid\":\"" + H5_APP_ID + "\",\"jsTicket\":\"" + CfaBackend.issueJsTicket(H5_APP_ID) + "\",\"scene\":\"CFA_C0000\"}";
        String id = send(page, "takePhoto", data);
        pickSource(R.id.tv_camera);
        rationale(R.id.positive);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        // Scene CFA_C0000 reaches the camera page as scene 0.
        assertEquals(0, open.intent.getIntExtra("scene", -1));

        CameraActivity2 camera = Robolectric.buildActivity(CameraActivity2.class, open.intent).setup().get();
        assertEquals("请拍摄人像面", ((TextView) camera.findViewById(R.id.tip_text)).getText().toString());
        camera.findViewById(R.id.button_capture).performClick();
        // Capturing shows the confirm bar in place of the capture button.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.bottom_block2).getVisibility());
        camera.findViewById(R.id.button_confirm).performClick();
        idleUntil("the camera page to close", camera::isFinishing);
        // The camera page reports a taken photo with result code 20 and the file path in the photo
        // extra.
        assertEquals(20, shadowOf(camera).getResultCode());
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra("photo"));
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // Only the bounds are decoded, so the check reads the size without loading the pixels.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(photo.getPath(), size);
        // upright (rotated by 90) and cropped to the (landscape) frame
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > size.outHeight
                && size.outWidth < FrameCamera.picture.height && size.outHeight < FrameCamera.picture.width);

        // Code 20 is passed through as the camera page returned it.
        shadowOf(page).receiveResult(open.intent, 20, shadowOf(camera).getResultIntent());
        String reply = awaitReply(page, id);
        assertTrue(reply, reply.contains("\"code\":\"0\"") && reply.contains("\"name\":\"" + photo.getName() + "\""));

        // back on the camera page cancels: CFA_E0008 USER_CANCEL
        id = send(page, "takePhoto", data);
        pickSource(R.id.tv_camera);
        open = shadowOf(page).getNextStartedActivityForResult();
        camera = Robolectric.buildActivity(CameraActivity2.class, open.intent).setup().get();
        camera.findViewById(R.id.button_back).performClick();
        // The back button's result carries no intent, hence null; the page answers CFA_E0008 and
        // USER_CANCEL.
        shadowOf(page).receiveResult(open.intent, shadowOf(camera).getResultCode(), null);
        assertTrue(awaitReply(page, id).contains("{\"code\":\"CFA_E0008\",\"result\":\"USER_CANCEL\"}"));
    }

    /** The camera shadow, handing out the frame the test gives as the taken picture. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * Set by the test before the camera page is built; takePicture reads it.
         */
        public static android.graphics.Bitmap frame;
        /**
         * The picture size used by the last takePicture, read by the crop assertion.
         */
        static Camera.Size picture;
        @RealObject
        private Camera camera;

        /** Like a phone's camera, it offers a preview of the screen's size (640x360 here). */
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // A 640x360 preview size is added only when it is missing, so repeated calls never
            // list it twice.
            Camera.Parameters parameters = super.getParameters();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (size.width == 640 && size.height == 360) {
                    return parameters;
                }
            }
            ((ShadowCamera.ShadowParameters) org.robolectric.shadow.api.Shadow.extract(parameters)).addSupportedPreviewSize(640, 360);
            return parameters;
        }

        /** The JPEG of the frame at the camera's picture size. */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The picture size is read from the camera's current parameters so the JPEG matches
            // what the SDK configured.
            picture = camera.getParameters().getPictureSize();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createScaledBitmap(frame, picture.width, picture.height, true)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            // Only the JPEG callback is called; the shutter and raw callbacks are not used.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    // ---- contract viewer

    @Test
    public void pdfViewerLoadsReaderAndInjectsRenderCall() {
        // Opening the container first sets the config, which supplies the base URL for the reader.
        openWebContainer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
                .putExtra("form_type", "F31").putExtra("query_type", "F9").putExtra("contract_name", "人脸识别服务协议");
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        CfaWebView webView = pdf.findViewById(R.id.wv_pdf);
        assertEquals(CfaSDKConfig.get().getBaseUrl() + "cmbank-fe/mpa/appSdkPDFReader/index.html",
                shadowOf(webView).getLastLoadedUrl());
        // Finishing the page load makes the viewer inject the render call into the reader.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("window.WebankCfaCommonPDFReader.renderPdf(") && js.contains("\"formType\":\"F31\"")
                && js.contains("efop-front/doc/queryFormDetail") && js.contains("人脸识别服务协议"));
        pdf.findViewById(R.id.title_bar_left).performClick();
        assertTrue(pdf.isFinishing());
    }

    // ---- remote log

    @Test
    public void logGoesToFileAndReport() throws Exception {
        LogUtil.init(RuntimeEnvironment.getApplication());
        // nanoTime makes the mark unique, so lines left in reports or the file by earlier runs
        // cannot match.
        String mark = "log-" + System.nanoTime();
        LogUtil.info("WebankCfaSDKTest", mark);
        LogUtil.trace("WebankCfaSDKTest", mark + "-trace");
        // An info line is reported with the tag prefixed by "NativeLog-".
        idleUntil("the info line reported", () -> CfaBackend.reports.stream().anyMatch(r -> r.endsWith("NativeLog-WebankCfaSDKTest: " + mark)));
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cfa_app.log");
        idleUntil("the trace line in the file", () -> read(log).contains(mark + "-trace"));
        // Checked once the trace line is in the file; trace lines are written to the file and
        // never reported.
        assertFalse(CfaBackend.reports.stream().anyMatch(r -> r.contains(mark + "-trace")));
    }

    // ---- helpers

    private FragmentActivity launch(String ticket) {
        // The host activity's started intents show what the launch opened.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as WechatBankInit builds it
        WebankCfaSDKDataConfig.TitleBarConfig titleBar = WebankCfaSDKDataConfig.TitleBarConfig.newBuilder()
                .setIsImmersion(true).setStatusBarColor(0xff1e6fd9).setStatusBarDarkFont(false)
                .setBackgroundColor(0xff1e6fd9).setTitleTextColor(0xffffffff).setCloseTextColor(0xffffffff)
                .setCloseButtonLocation(WebankCfaSDKDataConfig.CloseButtonLocation.LEFT).build();
        // Env Q selects the environment whose base URL the SDK config then holds.
        WebankCfaSDKDataConfig config = WebankCfaSDKDataConfig.newBuilder().setAppId(APP_ID).setAppTicket(ticket)
                .setUrl(URL).setEnv(WebankCfaSDKDataConfig.Env.Q).setTitleBarConfig(titleBar).build();
        WebankCfaSDK.get().launch(host, config, new WebankCfaSDK.OnSdkAuthCallback() {
            @Override
            public void onSuccess() {
                events.add("onSuccess");
            }

            @Override
            public void onFailure(String errorMsg) {
                events.add("onFailure " + errorMsg);
            }
        }, () -> events.add("onFinish"));
        return host;
    }

    private WebViewActivity openWebContainer() {
        FragmentActivity host = launch(CfaBackend.issueTicket(APP_ID));
        idleUntil("the launch's outcome", () -> !events.isEmpty());
        // The container is built from the intent the launch started; events still holds the
        // launch's onSuccess.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The page calls method (from its JS thread); returns the call's id. */
    private String send(WebViewActivity page, String method, String data) throws Exception {
        String id = "call-" + (++callId);
        // The object the container registers as JS_OBJECT on its WebView, the same one a page
        // script calls.
        Object bridge = shadowOf((CfaWebView) page.findViewById(R.id.cfa_webview)).getJavascriptInterface(CfaWebView.JS_OBJECT);
        Method callNative = bridge.getClass().getMethod("callNative", String.class);
        callNative.setAccessible(true);
        // data is inserted as is, so it must already be valid JSON.
        String json = "{\"method\":\"" + method + "\",\"id\":\"" + id + "\",\"data\":" + data + "}";
        // The call runs on its own thread, as a page's JS thread would, and join waits until
        // callNative returns.
        Thread js = new Thread(() -> {
            try {
                callNative.invoke(bridge, json);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        js.start();
        js.join();
        return id;
    }

    private String awaitReply(WebViewActivity page, String id) {
        CfaWebView webView = page.findViewById(R.id.cfa_webview);
        // The answer is a call to the JS callback whose first argument is this call's id.
        String prefix = "window." + CfaWebView.JS_CALLBACK + "(\"" + id + "\",";
        // Only the latest evaluated script is checked, so another answer evaluated after this one
        // would hide it.
        idleUntil("the page's answer to call " + id, () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith(prefix));
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String call(WebViewActivity page, String method, String data) throws Exception {
        return awaitReply(page, send(page, method, data));
    }

    /**
     * Logs in once with a fresh auth code, so the config holds a token for the page's methods.
     */
    private WebViewActivity loggedInPage() throws Exception {
        WebViewActivity page = openWebContainer();
        call(page, "cfaSDKLogin", "{\"appid\":\"" + H5_APP_ID + "\",\"authCode\":\"" + CfaBackend.issueAuthCode(H5_APP_ID) + "\"}");
        return page;
    }

    /** Waits for the photo source popup (after the method check) and picks view id in it. */
    private void pickSource(int id) {
        idleUntil("the photo source popup", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup must also be showing; the latest one may be left over from an earlier
            // call.
            return popup != null && popup.isShowing();
        });
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        // Idles the main looper so the click's work runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the permission rationale dialog with button id. */
    private void rationale(int id) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing; the caller expects the rationale to be open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupWindow idleUntilPopup() {
        // Waits only for a popup to exist; the caller checks whether it is showing.
        idleUntil("a popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String read(File file) {
        try {
            // A missing or unreadable file reads as empty text, so the caller's poll just keeps
            // waiting.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Every wait in this class goes through here, with what naming the awaited condition.
     */
    private static void idleUntil(String what, BooleanSupplier done) {
        Await.until(what, done);
    }
}
