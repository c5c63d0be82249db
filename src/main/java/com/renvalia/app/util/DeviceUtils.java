/*
 * Reports the device's Android ID, read through the application-wide context's content resolver,
 * which must be set before use, and the brand and model strings from Build.
 */
package com.renvalia.app.util;

import android.os.Build;
import android.provider.Settings;

import com.renvalia.app.base.BaseApplication;

/** Device facts sent with a login. */
public class DeviceUtils {

    public static String getDeviceId() {
        return Settings.Secure.getString(BaseApplication.application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
