/*
 * Builds the cfa_photo path under the cache directory of the context from
 * WebankCfaSDK.getApplicationContext, without creating the directory.
 */
package com.webank.cfasdk.utils;

import com.webank.cfasdk.WebankCfaSDK;

public class PhotoCacheDir {
  public static String getPhotoDir() {
    return getCacheDirPath() + "/cfa_photo";
  }

  private static String getCacheDirPath() {
    return WebankCfaSDK.getApplicationContext().getCacheDir().getAbsolutePath();
  }
}
