/*
 * Launches the app's launcher activity under Robolectric, runs the steps given in the launch.steps
 * system property one by one, and prints the on-screen state after each step. The class keeps its
 * own back stack in screens. startedBy and requester record how each screen was opened, so close
 * can queue its result in results, and follow delivers that result when the screen that asked for
 * it comes back. settle moves the main looper's clock forward in step with real time, so calls to
 * the local servers can finish, and then calls follow until screens stop coming and going.
 * windows, find and shows search the top screen and its dialogs and popups, newest first.
 */
package com.renvalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.face.live.FaceFrames;
import app.face.live.fragment.FaceLiveFragment;

import com.webank.cfasdk.WebankCfaSDKTest;
import com.webank.cfasdk.components.CfaWebView;
import com.webank.mbank.baseui.imagepicker.ui.MediaStoreFake;
import com.webank.mbank.qrscan.QRScanActivity;
import com.webank.mbank.qrscan.QRScanTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a launcher would and prints what is on screen after each step: the top
 * screen, the newest toast, each dialog or popup, and a web page's newest answer. Screens that are
 * started are followed; a screen that finishes hands its result to the one below.
 * Run: mvn -B -q test -Dtest=LaunchApp -Dlaunch.steps=click:btn_agree,type:phone_number_edit_text=13800000000,back,png:screen.png
 * Steps (comma-separated): see README ("Start the app"). The local stand-in servers are started
 * first and the app's server setting points at them. (Its name keeps it out of the default test run.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebankCfaSDKTest.FrameCamera.class)
public class LaunchApp {
    /** Steps are split at a comma before a step's name: values (gps:LAT,LNG, JSON) may hold commas. */
    private static final String STEP = ",(?=(click|tap|type|back|wait|png|cfa|js|camera|pick|gps)(:|,|$))";
    /**
     * Group 1 captures the number inside {sms:...}. The {captcha} form has no group, so group(1)
     * is null for it, and codes uses that null to choose which value to look up.
     */
    private static final Pattern CODE = Pattern.compile("\\{sms:([^}]*)\\}|\\{captcha\\}");
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens, oldest first, with how each was started (request code, and who asked). */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The IntentForResult each screen was opened from. Its requestCode decides in close whether a
     * result is queued; the first screen is opened with -1, so it never queues one.
     */
    private final Map<Activity, IntentForResult> startedBy = new HashMap<>();
    /**
     * The screen that was on top when each screen was opened; null for the first screen.
     */
    private final Map<Activity, Activity> requester = new HashMap<>();
    /**
     * The last answer printed for each WebView, so print shows a given answer only once.
     */
    private final Map<WebView, String> answered = new HashMap<>();
    /** Results waiting for the screen that asked for them: {screen, request, code, data}. */
    private final List<Object[]> results = new ArrayList<>();
    /**
     * The controller of the screen that is currently resumed. close sets it to null when it
     * removes that screen, which tells follow to bring back the screen below.
     */
    private ActivityController<? extends Activity> resumed;
    /**
     * The shown-toast count at the last print; the newest toast is printed only when this count
     * has changed.
     */
    private int toasts;
    /** A system picture picker that waits for pick:, and the screen that asked for it. */
    private IntentForResult picker;
    private Activity pickerFor;
    /**
     * Counts cfa calls, so each call gets its own id: launch-1, launch-2 and so on.
     */
    private int calls;

    @Test
    public void launch() throws Exception {
        // The servers are started before the first screen, so requests made while it is created
        // already have something to reach.
        standin.StandInServer.start();
        device();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        // A request code of -1 and no requester mean that close queues no result when this first
        // screen finishes.
        open(new IntentForResult(intent.setClassName(app, found.get(0).activityInfo.name), -1), null);
        settle(1000);
        print("started " + found.get(0).activityInfo.name);
        // For example, "gps:1.5,2.5,back" splits into "gps:1.5,2.5" and "back", because "2.5" is
        // not a step name. An empty property gives one empty string, which is skipped.
        for (String step : System.getProperty("launch.steps", "").split(STEP)) {
            if (step.isEmpty()) {
                continue;
            }
            // A step can finish the last screen; top() would then fail, so the remaining steps are
            // reported and dropped.
            if (screens.isEmpty()) {
                System.out.println("the app has no screen left: " + step + " and the rest not run");
                return;
            }
            step(step);
            settle(1000);
            print(step);
        }
    }

    /** A person's phone: both cameras, location, the media store, and whatever the app asks for allowed. */
    private void device() throws Exception {
        FaceFrames.phone();
        // Camera 0 faces back and is rotated 90 degrees; camera 1 faces front.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // what the camera takes a picture of: a plain card
        WebankCfaSDKTest.FrameCamera.frame = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        WebankCfaSDKTest.FrameCamera.frame.eraseColor(0xff3366cc);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Grants every permission the manifest requests, so the app's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // an SD card with room (the update's download checks both), and installs allowed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MediaStoreFake.install();
        // launch.gallery is a comma-separated list of image paths. Each image is decoded and added
        // to the media store under its file name; an empty entry or an unset property adds
        // nothing.
        for (String file : System.getProperty("launch.gallery", "").split(",")) {
            if (!file.isEmpty()) {
                byte[] picture = java.nio.file.Files.readAllBytes(new File(file).toPath());
                MediaStoreFake.addPicture(BitmapFactory.decodeByteArray(picture, 0, picture.length), new File(file).getName());
            }
        }
    }

    private void step(String step) throws Exception {
        // Splits at the first colon only, so the argument may hold colons. A step with no colon,
        // such as back, gets an empty argument.
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click":
                find(arg).performClick();
                break;
            case "tap":
                View shown = shows(arg);
                // Climbs from the view that shows the text to the nearest clickable ancestor, the
                // way a touch would reach it. If none is clickable, the outermost view reached is
                // clicked.
                while (!shown.isClickable() && shown.getParent() instanceof View) {
                    shown = (View) shown.getParent();
                }
                shown.performClick();
                break;
            case "type":
                // The text after the first '=' goes through codes before it is typed, so it may
                // hold {sms:...} or {captcha}.
                String[] idText = arg.split("=", 2);
                ((TextView) find(idText[0])).setText(codes(idText.length > 1 ? idText[1] : ""));
                break;
            case "back":
                // The back key goes to the newest window: a dialog or popup if one is shown,
                // otherwise the screen. It is sent as a down event and then an up event, like a
                // real key press.
                View window = windows().get(0);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // This waits in addition to the settle that follows every step. A value that is
                // not a number makes parseLong throw.
                settle(Long.parseLong(arg));
                break;
            case "png":
                png(arg);
                break;
            case "cfa":
                cfaCall(arg);
                break;
            case "js":
                String[] nameData = arg.split("=", 2);
                // Calls the PageBridge with a name and data, split at the first '=', on the first
                // visible WebView of the top screen.
                PageBridge.call(page(), nameData[0], nameData.length > 1 ? nameData[1] : "");
                break;
            case "camera":
                camera(arg);
                break;
            case "pick":
                // Answers the picker recorded by open. An empty argument cancels with no data; a
                // path returns RESULT_OK with a file Uri of its absolute path. The result goes to
                // the screen that opened the picker, and picker is then cleared, so a second pick
                // fails.
                if (picker == null) {
                    throw new AssertionError("no picture picker open");
                }
                Intent picked = arg.isEmpty() ? null : new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile()));
                shadowOf(pickerFor).receiveResult(picker.intent, arg.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
                picker = null;
                break;
            case "gps":
                // The argument is LAT,LNG. The fix gets 5 m accuracy and the current wall-clock
                // and elapsed times, so the app sees it as fresh.
                String[] latLng = arg.split(",");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(latLng[0]));
                fix.setLongitude(Double.parseDouble(latLng[1]));
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            default:
                throw new AssertionError("unknown step " + step);
        }
    }

    /** {sms:MOBILE}: the code the SMS stand-in printed for it; {captcha}: the newest image captcha's text. */
    private static String codes(String text) {
        // The backend is looked up on every call, so each code is read at the moment it is typed.
        standin.AppBackend backend = standin.StandInServer.get().backend("mall.example");
        Matcher m = CODE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // For "{sms:123}" this is smsCode("123"). String.valueOf turns a missing code into the
            // text "null", and quoteReplacement keeps any $ or \ in the code literal.
            String code = m.group(1) != null ? backend.smsCode(m.group(1)) : backend.lastCaptcha();
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(code)));
        }
        // Copies the text after the last match; text with no placeholders comes back unchanged.
        return m.appendTail(out).toString();
    }

    /** camera:person / camera:empty feed the face live page until it leaves; camera:qr=TEXT shows the QR page a code. */
    private void camera(String what) throws Exception {
        Activity top = top();
        if (what.startsWith("qr=")) {
            // qr=TEXT sends one preview frame with TEXT encoded in it through the shadow camera's
            // preview callback. The top screen must be a QRScanActivity, or the cast fails.
            Camera camera = QRScanTest.camera((QRScanActivity) top);
            shadowOf(camera).invokePreviewCallback(QRScanTest.frameWithCode(camera, what.substring(3)));
            return;
        }
        android.app.Fragment fragment = top.getFragmentManager().findFragmentById(com.webank.cfasdk.R.id.wb_face_light_fragment_container);
        if (!(fragment instanceof FaceLiveFragment)) {
            throw new AssertionError("no face live page on screen");
        }
        FaceLiveFragment live = (FaceLiveFragment) fragment;
        // The one-element array lets the lambda advance a frame counter, so person frames are
        // numbered 0, 1, 2 and so on.
        int[] n = new int[1];
        Supplier<byte[]> frames = what.equals("person") ? () -> FaceFrames.person(live, n[0]++)
                : () -> FaceFrames.empty(live.previewWidth, live.previewHeight);
        // Feeds one frame per round, for up to 3000 rounds. It stops as soon as the fragment is no
        // longer resumed or curStatus reaches 5 or more.
        for (int i = 0; i < 3000 && live.isResumed() && live.faceVerifyStatus.curStatus < 5; i++) {
            FaceFrames.feed(live, 1, frames);
        }
    }

    /**
     * A web page's call into the web SDK's bridge (README: CfaWebView), cfa:METHOD&key=value...: the
     * page "h5-page" sends its appid, an auth code and a js ticket from the SDK backend's stand-in,
     * and the given keys (a value starting with { as a JSON object); waits for the answer to this
     * call, or for the screen it opens.
     */
    private void cfaCall(String arg) throws Exception {
        // parts[0] is the method name and the rest are key=value pairs. For example,
        // "m&a=1&b={...}" sends method m with the data appid, authCode, jsTicket, a as the string
        // "1", and b as a parsed object. A key given again replaces the earlier value.
        String[] parts = arg.split("&");
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("appid", "h5-page");
        data.addProperty("authCode", standin.CfaBackend.issueAuthCode("h5-page"));
        data.addProperty("jsTicket", standin.CfaBackend.issueJsTicket("h5-page"));
        for (int i = 1; i < parts.length; i++) {
            String[] keyValue = parts[i].split("=", 2);
            String value = keyValue.length > 1 ? keyValue[1] : "";
            data.add(keyValue[0], value.startsWith("{") ? com.google.gson.JsonParser.parseString(value)
                    : new com.google.gson.JsonPrimitive(value));
        }
        WebView page = page();
        // The bridge object that the page registered under this name; callNative is the entry
        // point the page's script would use.
        Object bridge = shadowOf(page).getJavascriptInterface("WebankCfaJsBridge");
        // The method is found by reflection and made accessible, so the call works whatever the
        // visibility of the bridge's class.
        java.lang.reflect.Method callNative = bridge.getClass().getMethod("callNative", String.class);
        callNative.setAccessible(true);
        String id = "launch-" + (++calls);
        // The window count is taken before the call, so a dialog that the call opens counts as an
        // outcome.
        int windows = windows().size();
        callNative.invoke(bridge, "{\"method\":\"" + parts[0] + "\",\"id\":\"" + id + "\",\"data\":" + data + "}");
        // Waits up to 30 s for one of three outcomes: the page's last evaluated script mentions
        // this id, the top screen has started another screen, or the window count has changed.
        // peek leaves the start in place, so follow still opens it.
        until(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"" + id + "\"")
                || shadowOf(top()).peekNextStartedActivityForResult() != null || windows().size() != windows, 30_000);
    }

    /**
     * Lets time pass on the clock as it passes for the person: at least millis, then on while the
     * stand-in servers answer or a dialog shows a spinner (30 s at most); then follows the screens,
     * and again while screens come and go.
     */
    private void settle(long millis) throws Exception {
        // The first round waits at least millis; later rounds wait at least 300 ms. Rounds repeat
        // as long as follow reports that a screen opened or closed.
        for (boolean moved = true; moved; millis = 300) {
            long quiet = 0;
            // Each 50 ms step idles the looper's clock by 50 ms and also sleeps 50 ms of real
            // time, so server threads can work. The loop ends once millis have passed, the servers
            // have been idle for 300 ms and no dialog shows a spinner, or after 30 s in any case.
            for (long t = 0; t < 30_000 && (t < millis || quiet < 300 || spinning()); t += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                // Any busy server resets the quiet time. For example, settle(1000) with a server
                // that is busy until 1200 ms ends at about 1500 ms.
                quiet = standin.StandInServer.get().busy() > 0 ? 0 : quiet + 50;
            }
            moved = follow();
        }
    }

    private boolean spinning() {
        List<View> windows = windows();
        // Every window except the last, which is the screen itself, is checked, so a spinner on
        // the screen does not hold up settle; only one in a dialog or popup does.
        return windows.subList(0, windows.size() - 1).stream().anyMatch(window -> first(window,
                view -> view instanceof android.widget.ProgressBar && ((android.widget.ProgressBar) view).isIndeterminate()) != null);
    }

    private void until(BooleanSupplier done, long millis) throws Exception {
        // Polls with the same 50 ms clock-and-sleep step as settle.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs whatever is already posted, whether the wait ended by success or by timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screens that were started and closes those that finished, as Android's task would; true if any did. */
    private boolean follow() throws Exception {
        boolean moved = false;
        // Repeats passes until one of them changes nothing; moved records whether any pass did.
        for (boolean changed = true; changed; moved |= changed) {
            changed = false;
            List<IntentForResult> started = new ArrayList<>();
            // Only the top screen's starts are collected. Each is put at the front, which reverses
            // the order they were taken in.
            for (IntentForResult next; !screens.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (IntentForResult next : started) {
                // Each one is opened from the current top, so a second start in the same pass
                // records the first new screen as its requester.
                open(next, screens.isEmpty() ? null : top());
                changed = true;
            }
            // Scans from the top down, so removing index i does not shift the screens still to be
            // checked.
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).get().isFinishing() || screens.get(i).get().isDestroyed()) {
                    close(i);
                    changed = true;
                }
            }
            // A null resumed means close removed the resumed screen, so the one now on top must
            // come back.
            if (resumed == null && !screens.isEmpty()) {
                // the screen below comes back: results it asked for arrive before it resumes
                resumed = screens.get(screens.size() - 1).restart();
                // Iterates over a copy, because matching results are removed during the loop.
                // Results queued for other screens stay queued.
                for (Object[] result : new ArrayList<>(results)) {
                    if (result[0] == top()) {
                        results.remove(result);
                        shadowOf(top()).receiveResult((Intent) result[1], (Integer) result[2], (Intent) result[3]);
                    }
                }
                resumed.resume();
                changed = true;
            }
            // Lets work posted by these lifecycle changes run before the next pass checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void open(IntentForResult next, Activity from) throws Exception {
        Intent intent = next.intent;
        // Only intents naming a component are resolved; implicit intents always take the branch
        // below.
        ResolveInfo target = intent.getComponent() == null ? null : app.getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            String action = intent.getAction();
            // The picker is kept, together with the screen that opened it, until a pick: step
            // answers it.
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                picker = next;
                pickerFor = from;
                System.out.println("-- the system's picture picker is open (pick:FILE answers it, pick: cancels)");
            } else {
                // Any other intent is printed and dropped: no screen is added and no result comes
                // back.
                System.out.println("-- outside the app: " + intent + (intent.getData() == null ? "" : " " + intent.getData()));
            }
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // CLEAR_TOP counts only when a screen of the same class is already on the stack.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && screens.stream().anyMatch(s -> s.get().getClass() == type);
        // Finishes screens from the top down. With CLEAR_TOP it stops after the first screen of
        // the target class, which is finished too and replaced by a new one. CLEAR_TASK finishes
        // them all. follow removes the finished screens later.
        for (int i = screens.size() - 1; i >= 0 && (clearTop || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0); i--) {
            screens.get(i).get().finish();
            clearTop = screens.get(i).get().getClass() != type;
        }
        // The old top is paused and stopped before the new screen is set up, as on a device.
        if (resumed != null) {
            resumed.pause().stop();
        }
        // setup takes the new activity through create, start and resume, and it becomes the top of
        // the stack.
        resumed = Robolectric.buildActivity(type, intent).setup();
        screens.add(resumed);
        startedBy.put(resumed.get(), next);
        requester.put(resumed.get(), from);
    }

    /** A finished screen goes; its result waits for the screen that asked for it. */
    private void close(int index) {
        ActivityController<? extends Activity> controller = screens.remove(index);
        Activity screen = controller.get();
        // Only the resumed screen still needs pause and stop; open has already stopped the ones
        // below it.
        if (controller == resumed) {
            controller.pause().stop();
            resumed = null;
        }
        controller.destroy();
        Activity asked = requester.remove(screen);
        IntentForResult request = startedBy.remove(screen);
        // A screen with no requester, or one opened with a negative request code such as the first
        // screen's -1, queues nothing. The result code and data are read from the finished screen.
        if (asked != null && request.requestCode >= 0) {
            results.add(new Object[]{asked, request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()});
        }
    }

    private Activity top() {
        // Throws when no screen is left, so callers check screens first.
        return screens.get(screens.size() - 1).get();
    }

    /** The windows a person sees, newest first: the top screen's dialogs and popups, then the screen. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        View screen = top().getWindow().getDecorView();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // a dialog has its screen's token, a popup the token of the window it is anchored to
            android.os.IBinder token = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).token;
            // Tokens are compared by identity with the top screen's own window token.
            boolean ofTop = token == top().getWindow().getAttributes().token || token == screen.getWindowToken();
            if (window != screen && ofTop && window.isShown()) {
                // Each matching window goes to the front, so windows listed later come first; the
                // screen itself is always last.
                out.add(0, window);
            }
        }
        out.add(screen);
        return out;
    }

    private WebView page() {
        // The first visible WebView in the top screen, in tree order.
        WebView page = (WebView) first(top().getWindow().getDecorView(), view -> view instanceof WebView);
        if (page == null) {
            throw new AssertionError("no web page on screen");
        }
        return page;
    }

    /** The first view in the tree, shown as far as its parents in it go, that matches. */
    private static View first(View view, Predicate<View> matches) {
        // A view that is not VISIBLE hides its whole subtree, so the search is depth-first and
        // skips hidden branches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with that id name, in the newest window that has one. */
    private View find(String id) {
        // getIdentifier returns 0 for an unknown name; no window then matches, and the method
        // throws.
        int resId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        for (View window : windows()) {
            View target = resId == 0 ? null : window.findViewById(resId);
            // isShown also checks the view's ancestors, so a hidden match is skipped and older
            // windows are searched.
            if (target != null && target.isShown()) {
                return target;
            }
        }
        throw new AssertionError("no view with id " + id + " on screen");
    }

    /** The view that shows that text, in the newest window that has one. */
    private View shows(String text) {
        for (View window : windows()) {
            // The match is on the exact text; String.valueOf keeps a null text from failing.
            View found = first(window, view -> view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing on screen shows " + text);
    }

    private void png(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // The bitmap is the size of the screen; windows larger than the screen are cropped.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = windows();
        // Draws from the screen, which is last, to the newest window, so dialogs end up on top.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            canvas.save();
            // Each window is centred over the screen; the screen itself gets an offset of 0. An
            // 800x400 dialog over a 1080x1920 screen is drawn at (140, 760).
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + file);
    }

    private void print(String what) {
        StringBuilder out = new StringBuilder("== ").append(what);
        if (screens.isEmpty()) {
            System.out.println(out.append(" (no screen left)"));
            return;
        }
        out.append(" (screen: ").append(top().getClass().getName()).append(", title: ").append(top().getTitle()).append(")\n");
        Toast latest = ShadowToast.getLatestToast();
        // A toast is printed only when the shown count has changed, so a toast from an earlier
        // step is not printed again.
        if (latest != null && ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            StringBuilder texts = new StringBuilder();
            // A toast with its own view has its non-empty texts joined; a plain toast gives its
            // text directly.
            if (latest.getView() != null) {
                texts(latest.getView(), texts);
            } else {
                texts.append(ShadowToast.getTextOfLatestToast());
            }
            out.append("toast: ").append(texts).append('\n');
        }
        List<View> windows = windows();
        // Every window but the last is a dialog or popup, printed one level deep under a header;
        // the screen is printed last at depth 0.
        for (int i = 0; i < windows.size() - 1; i++) {
            out.append("-- over the screen:\n");
            dump(windows.get(i), 1, out);
        }
        dump(windows.get(windows.size() - 1), 0, out);
        // Every screen is checked, not only the top one, so a page under a newly opened screen
        // still reports its answer.
        for (ActivityController<? extends Activity> screen : screens) {
            WebView page = (WebView) first(screen.get().getWindow().getDecorView(), view -> view instanceof WebView);
            String answer = page == null ? null : shadowOf(page).getLastEvaluatedJavascript();
            boolean isAnswer = answer != null && (answer.contains("_handleMessageFromNative") || answer.contains(CfaWebView.JS_CALLBACK));
            // Map.put returns the previous answer, so an answer is printed only when it differs
            // from the last one printed for that page.
            if (isAnswer && !answer.equals(answered.put(page, answer))) {
                out.append("page got: ").append(answer).append('\n');
            }
        }
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // Collects the non-empty TextViews in tree order, joined by " / ". Visibility is not
        // checked here.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " / " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // A view that is not VISIBLE is left out together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            String name = "0x" + Integer.toHexString(view.getId());
            // Ids with a non-zero top byte, such as 0x7f0a0012, are looked up by resource name.
            // Others, such as 0x1, keep the hex form.
            if ((view.getId() >>> 24) != 0) {
                try {
                    name = view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    // a generated id
                }
            }
            out.append(" #").append(name);
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
        }
        // The position is relative to the parent, followed by width x height.
        out.append(" [").append(view.getLeft()).append(',').append(view.getTop())
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
