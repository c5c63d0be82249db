/*
 * Rotates and JPEG-compresses bitmaps and saves them. saveBitmap compresses through compressBitmap
 * and writes the bytes to a timestamped .jpg in the PhotoCacheDir photo directory, returning the
 * absolute path, or null if writing fails.
 */
package com.webank.cfasdk.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {
  public static String saveBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }

    // compressBitmap measures expectedSize in kilobytes, so 4 * 1024 aims at about 4 MB; it also
    // recycles the bitmap, which the caller must not use afterwards.
    byte[] bytes = compressBitmap(bitmap, 4 * 1024);
    if (bytes == null) {
      return null;
    }

    String dir = PhotoCacheDir.getPhotoDir() + "/";
    File fileDir = new File(dir);
    if (!fileDir.exists()) {
      fileDir.mkdirs();
    }

    // Names have one-second resolution, so two saves in the same second write the same file and
    // the later one overwrites the earlier.
    String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
    File file = new File(dir + fileName);

    FileOutputStream stream = null;
    String path = null;
    try {
      stream = new FileOutputStream(file);
      stream.write(bytes);
      path = file.getAbsolutePath();
    } catch (Exception e) {
      Exception ex = new Exception("<图片存储失败> " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
    } finally {
      SystemUtil.closeQuietly(stream);
    }

    return path;
  }

  public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
    if (bitmap == null) {
      LogUtil.info("ImageUtil.rotate()", "图片数据为空", null);
      return null;
    }

    Matrix matrix = new Matrix();
    matrix.postRotate(degree);
    // Returns a new bitmap and leaves the source unrecycled, so the caller still owns it.
    Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    return bmRotated;
  }

  public static byte[] compressBitmap(Bitmap bitmap, int expectedSize) {
    if (bitmap == null) {
      return new byte[0];
    }

    ByteArrayOutputStream output = new ByteArrayOutputStream();
    int quality = 100;
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
    double realSize = output.size();
    // Quality is first estimated from the size ratio: a 100-quality JPEG of 8388608 bytes with
    // expectedSize 4096 gives 100 * 4096 * 1024 / 8388608 = 50. Results outside 1 to 99 leave the
    // quality at 100.
    int suggestQuality = (int) (100.0 * expectedSize * 1024 / realSize);
    if (suggestQuality > 0 && suggestQuality < 100) {
      quality = suggestQuality;
    }

    double size = output.size() * 1.0 / 1024;
    int count = 0;
    // Each pass compresses at the current quality and then lowers it by 5, down to a floor of 1.
    // There are at most 20 passes, so the output can still exceed expectedSize.
    while (size > expectedSize && count < 20) {
      output.reset();
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
      quality -= 5;
      if (quality <= 0) {
        quality = 1;
      }

      size = output.size() * 1.0 / 1024;
      ++count;
    }

    SystemUtil.closeQuietly(output);
    bitmap.recycle();
    return output.toByteArray();
  }
}
