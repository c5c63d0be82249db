/*
 * Grid sizing and storage-state helpers for the picker.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import android.content.Context;
import android.os.Environment;

public class ImageUtils {

    public static int getColumnWidth(Context context, int spec) {
        float totalWidth = context.getResources().getDisplayMetrics().widthPixels;
        final float width = totalWidth - spec;
        final int columnNum = 3;
        // Example: a 1080 px wide screen with 60 px of spacing gives (1080 − 60) / 3 = 340 px per
        // column.
        return (int) (width / columnNum);
    }

    public static boolean isSdcardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
