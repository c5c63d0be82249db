/*
 * Looks up extensions and MIME types from a path, decodes a content Uri into a Bitmap, and builds
 * a path inside the app's files directory.
 */
package com.webank.cfasdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;

public class FileUtil {
  public static String getFileExtension(String path) {
    if (TextUtils.isEmpty(path)) {
      return "";
    }

    // Without a dot, lastIndexOf gives -1 and substring(0) returns the whole path lowercased;
    // "a/photo.JPG" gives "jpg".
    int index = path.lastIndexOf('.');
    return path.substring(index + 1).toLowerCase();
  }

  public static String getMimeType(String path) {
    String extension = getFileExtension(path);
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    if (mimeType == null) {
      return "application/octet-stream";
    }
    return mimeType;
  }

  /**
   * Returns null when opening or decoding fails, and passes on whatever decodeStream returns
   * otherwise; the stream is closed in finally on every path.
   */
  public static Bitmap uriToBitmap(Context context, Uri uri) {
    InputStream stream = null;
    Bitmap bitmap = null;
    try {
      ContentResolver resolver = context.getContentResolver();
      stream = resolver.openInputStream(uri);
      bitmap = BitmapFactory.decodeStream(stream);
    } catch (Exception e) {
      Exception ex = new Exception("<uri转位图失败> " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      LogUtil.debug("FileUtil.photoUriToBitmap()", "uri转位图失败", ex);
    } finally {
      SystemUtil.closeQuietly(stream);
    }

    return bitmap;
  }

  public static String getFilesPath(Context context, String name) {
    // A null or empty name comes back unchanged instead of resolving to the files directory
    // itself.
    if(TextUtils.isEmpty(name)) {
      return name;
    }

    return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + name;
  }

}
