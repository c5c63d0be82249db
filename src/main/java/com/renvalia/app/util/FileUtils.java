package com.renvalia.app.util;

import android.os.Environment;

import com.renvalia.app.base.BaseApplication;

import java.io.File;

/** Files of photos the camera takes for a web page's upload (under the FileProvider's paths). */
public class FileUtils {

    public static File getOutputMediaFile() {
        File dir = BaseApplication.application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
