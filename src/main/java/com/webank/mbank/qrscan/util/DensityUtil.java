package com.webank.mbank.qrscan.util;

import android.app.Activity;
import android.content.Context;

import com.webank.mbank.permission_request.PermissionRequester;

public class DensityUtil {
    /** Opens this app's details page in the system settings; it returns under requestCode. */
    public static void openAppSettings(Activity activity, int requestCode) {
        new PermissionRequester().openAppSettings(activity, requestCode);
    }

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
