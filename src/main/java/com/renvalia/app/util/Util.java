/*
 * Static helpers for the screens: phone and length checks, a one-second click throttle, Base64
 * image decoding, version lookup, network and storage checks, and handing a downloaded APK to the
 * package installer through the FileProvider. The throttle keeps its timestamp in a static field,
 * so every caller in the process shares one window.
 */
package com.renvalia.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.bean.Constants;

import java.io.File;
import java.util.regex.Pattern;

/** Small helpers of the screens: phone and length checks, click throttle, network, storage, install. */
public class Util {
    /** A mainland mobile number: 11 digits starting with 1 and 3-9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Minimum free external space for the APK download: 100 MB. */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;
    /**
     * Clicks closer together than this count as repeats.
     */
    private static final long FAST_CLICK_MS = 1000;
    /**
     * Elapsed-realtime milliseconds of the last click let through; it is 0 until then, so the
     * first click always passes.
     */
    private static long lastClickTime;

    /** 1 for a valid mobile number, 0 otherwise. */
    public static int convertToPhoneNum(String phone) {
        // The input is trimmed before matching, so surrounding spaces are allowed; null gives 0.
        return phone != null && PHONE.matcher(phone.trim()).matches() ? 1 : 0;
    }

    /** 6 to 20 characters. */
    public static boolean validLength(String text) {
        return text != null && text.length() >= 6 && text.length() <= 20;
    }

    /** True when the previous accepted click was less than a second ago. */
    public static boolean isFastClick() {
        // Elapsed realtime does not move when the wall clock is changed, so setting the clock
        // neither blocks nor releases clicks.
        long now = SystemClock.elapsedRealtime();
        // Example: a click accepted at 5000 ms makes one at 5600 return true without moving the
        // mark; one at 6000 passes and becomes the new mark. Rejected clicks never extend the
        // window.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static Bitmap base64ToBitmap(String base64, int flags) {
        try {
            byte[] bytes = Base64.decode(base64, flags);
            // Malformed Base64 or bytes that are not an image give null instead of throwing.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public static String getVerName() {
        try {
            Context context = BaseApplication.application;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // When the package info can't be read, the built-in Constants.APP_VERSION is reported.
            return Constants.APP_VERSION;
        }
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkSDExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageEnough() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The check is strict: exactly the minimum free is not enough.
        return stat.getAvailableBytes() > MIN_FREE_BYTES;
    }

    public static void installApk(Context context, String path) {
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // and the file must lie under its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content Uri; NEW_TASK allows starting it
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }
}
