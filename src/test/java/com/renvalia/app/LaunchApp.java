package com.renvalia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher would and prints what is on screen after each step.
 * Run: mvn -B -q test -Dtest=LaunchApp -Dlaunch.steps=click:btn_agree,type:phone_number_edit_text=13800000000,back,png:screen.png
 * Steps (comma-separated): click:ID (click the view with that id name), type:ID=TEXT (type into
 * it), back (press back), png:FILE (save a picture of the screen), js:HANDLER=DATA (the shown web
 * page calls a native bridge handler of the app), cfa:METHOD&key=value... (the web
 * page in the web SDK's container calls a JS SDK method). The local stand-in servers are
 * started first and the app's server setting points at them.
 * (Its name keeps it out of the default test run.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        standin.StandInServer.start();
        android.app.Application context = RuntimeEnvironment.getApplication();
        // a person who allows what the app asks for
        String[] permissions = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(context).grantPermissions(permissions);
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        String name = found.get(0).activityInfo.name;
        intent.setClassName(context, name);
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(name), intent).setup().get();
        activity = settle(activity);
        print(activity, "started " + name);
        for (String step : System.getProperty("launch.steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] parts = step.split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "click":
                    find(activity, arg).performClick();
                    break;
                case "type":
                    String[] idText = arg.split("=", 2);
                    ((TextView) find(activity, idText[0])).setText(idText.length > 1 ? idText[1] : "");
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                case "png":
                    png(activity, arg);
                    break;
                case "cfa":
                    cfaCall(activity, arg);
                    break;
                case "js":
                    String[] nameData = arg.split("=", 2);
                    System.out.println("page got: " + PageBridge.call(webView(activity.getWindow().getDecorView()),
                            nameData[0], nameData.length > 1 ? nameData[1] : ""));
                    break;
                default:
                    throw new AssertionError("unknown step " + step);
            }
            activity = settle(activity);
            print(activity, step);
        }
    }

    /** Lets queued work run (network answers arrive on the main looper), then follows a started activity. */
    private static Activity settle(Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return settle(Robolectric.buildActivity(type, next).setup().get());
        }
        return activity;
    }

    /**
     * A web page's call into the web SDK's bridge (README: CfaWebView), cfa:METHOD&key=value...: the
     * page "h5-page" sends its appid, an auth code and a js ticket from the SDK backend's stand-in,
     * and the given keys; prints the page's answer.
     */
    private static void cfaCall(Activity activity, String arg) throws Exception {
        String[] parts = arg.split("&");
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("appid", "h5-page");
        data.addProperty("authCode", standin.CfaBackend.issueAuthCode("h5-page"));
        data.addProperty("jsTicket", standin.CfaBackend.issueJsTicket("h5-page"));
        for (int i = 1; i < parts.length; i++) {
            String[] keyValue = parts[i].split("=", 2);
            data.addProperty(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        android.webkit.WebView page = webView(activity.getWindow().getDecorView());
        if (page == null) {
            throw new AssertionError("no web page on screen");
        }
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("WebankCfaJsBridge");
        java.lang.reflect.Method callNative = bridge.getClass().getMethod("callNative", String.class);
        callNative.setAccessible(true);
        callNative.invoke(bridge, "{\"method\":\"" + parts[0] + "\",\"id\":\"launch\",\"data\":" + data + "}");
        for (int i = 0; i < 100 && !String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"launch\""); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("page got: " + Shadows.shadowOf(page).getLastEvaluatedJavascript());
    }

    private static android.webkit.WebView webView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(Activity activity, String id) {
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View target = resId == 0 ? null : activity.findViewById(resId);
        if (target == null) {
            throw new AssertionError("no view with id " + id + " on screen");
        }
        return target;
    }

    private static void png(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(Activity activity, String what) {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(what).append(" (title: ").append(activity.getTitle()).append(")\n");
        dump(activity.getWindow().getDecorView(), 0, out);
        System.out.println(out);
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            String name = "0x" + Integer.toHexString(view.getId());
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
