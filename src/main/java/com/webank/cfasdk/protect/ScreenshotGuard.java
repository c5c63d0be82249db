/*
 * Protects app screens in two ways. enableSecure and disableSecure set or clear FLAG_SECURE on an
 * activity's window, switching to the main thread first. startWatching registers a media store
 * observer that reacts to image changes, throttled to one per three seconds. With storage read
 * permission, the newest image's path is checked against screenshot keywords; without it, any
 * change not flagged as a self change counts. A match posts a warning toast, and stopWatching
 * unregisters only the observer kept from the latest startWatching call.
 */
package com.webank.cfasdk.protect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.webank.cfasdk.base.Singleton;
import com.webank.cfasdk.utils.LogUtil;
import com.webank.cfasdk.utils.ToastUtil2;

public class ScreenshotGuard {
    private static final Singleton<ScreenshotGuard> instance = new Singleton<ScreenshotGuard>() {
        @Override
        protected ScreenshotGuard create() {
            return new ScreenshotGuard();
        }
    };

    /**
     * Only the observer from the most recent startWatching is held, and stopWatching unregisters
     * just that one.
     */
    private ContentObserver observer;
    /**
     * Matched as substrings of the lowercased file path, so a path ending in "Screenshot_1.png"
     * matches through "screenshot".
     */
    private final String[] screenshotKeywords = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            // Chinese variations
            "截屏", "截图",
    };

    /**
     * Wall-clock time of the last accepted image change; the starting value 0 lets the first event
     * pass the throttle.
     */
    private long lastCaptureTime = 0L;

    private static void applySecureFlag(Activity activity) {
        if (activity != null) {
            // FLAG_SECURE makes the system treat the window content as secure, blocking
            // screenshots and screen recording of it.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private static void removeSecureFlag(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void disableSecure(final Activity activity) {
        // The flag change is routed to the main thread, which owns the activity's window.
        MainThreadRunner.getInstance().runOnMainThread(() -> removeSecureFlag(activity));
    }

    private ScreenshotGuard() {
        // nop
    }

    public void startWatching(Context context) {
        // A handler on the main looper makes onChange run on the main thread, so lastCaptureTime
        // is only touched from that thread.
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);

                final long currentTimeMillis = System.currentTimeMillis();
                // Example: an accepted event at 10000 ms blocks one at 12500 ms, while one at
                // 13000 ms passes because 3000 is not less than 3000.
                if (currentTimeMillis - lastCaptureTime < 3000) {
                    // consume only one event within each 3 seconds
                    return;
                }
                final String uriStr = uri.toString();
                // Changes whose URI string lacks "image" are dropped and do not reset the throttle
                // window.
                if (!uriStr.contains("image")) {
                    return; // not for image content
                }
                LogUtil.trace("ContentObserver.onChange", uri.toString(), null);
                // The throttle time is set before the permission check, so the next three seconds
                // are skipped whether or not a toast appears.
                lastCaptureTime = currentTimeMillis;

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (hasScreenshotInMediaStore(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                        ToastUtil2.postToast(context, "为保护个人信息，请勿将截图发送他人");
                    }
                } else {
                    // Without read permission the file path cannot be checked, so every image
                    // change whose selfChange flag is false triggers the warning.
                    if (!selfChange) {
                        ToastUtil2.postToast(context, "为保护个人信息，请勿将截图发送他人");
                    }
                }
            }
        };
        // notifyForDescendants is true only on API 29 and later, so changes under child URIs of
        // the images collection are reported there.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, observer
        );
        LogUtil.trace("SafeScreenUtil.watchScreenShot", "已添加截屏监听", null);
    }

    public static ScreenshotGuard getInstance() {
        return instance.get();
    }

    /**
     * Only the most recently added image is inspected: the query sorts by DATE_ADDED descending
     * and reads the first row's DATA path. Returns false for a null or empty cursor or for any
     * exception.
     */
    private boolean hasScreenshotInMediaStore(final Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            LogUtil.trace("onMediaContentChange", "uri=" + contentUri, null);
            // 限定查询的项
            final String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
            final String order = MediaStore.Images.ImageColumns.DATE_ADDED + " desc";
            cursor = context.getContentResolver().query(contentUri, projection, null, null, order);

            if (cursor == null) {
                LogUtil.trace("onMediaContentChange", "cursor == null", null);
                return false;
            }

            if (!cursor.moveToFirst()) {
                LogUtil.trace("onMediaContentChange", "!cursor.moveToFirst()", null);
                return false;
            }

            final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            LogUtil.trace("onMediaContentChange", "data=" + data, null);

            // A null DATA value makes toLowerCase throw; the catch below then returns false.
            final String lowerData = data.toLowerCase();
            for (String keyword : screenshotKeywords) {
                if (lowerData.contains(keyword)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            // The wrapper keeps the original stack trace, so the log points to where the query
            // failed.
            Exception x = new Exception("<查询媒体资源失败> " + e.getMessage());
            x.setStackTrace(e.getStackTrace());
            LogUtil.info("SafeScreenUtil", "onMediaContentChange 查询媒体资源失败", x);
            return false;
        } finally {
            // Closed in finally, so every return path and the exception path release the cursor.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public void stopWatching(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            // Clearing the field makes a second stopWatching call a no-op.
            observer = null;
        }
    }

    public void enableSecure(final Activity activity) {
        MainThreadRunner.getInstance().runOnMainThread(() -> applySecureFlag(activity));
    }
}
