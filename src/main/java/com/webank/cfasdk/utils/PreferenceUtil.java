/*
 * Reads and writes booleans and longs in the private "cfa_sdk_sp" SharedPreferences file. Writes
 * use apply, so they reach disk asynchronously while later reads already see the new value.
 */
package com.webank.cfasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
  /**
   * Created on first use from the first caller's application context and reused afterwards, so the
   * context given to later calls does not change which file is used.
   */
  private static SharedPreferences sharedPreferences;
  private static SharedPreferences getPreferences(Context context) {
    if (sharedPreferences == null) {
      sharedPreferences = context.getApplicationContext().getSharedPreferences("cfa_sdk_sp", Context.MODE_PRIVATE);
    }

    return sharedPreferences;
  }

  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putBoolean(key, value).apply();
  }

  public static void putLong(Context context, String key, long value) {
    SharedPreferences preferences = getPreferences(context);
    preferences.edit().putLong(key, value).apply();
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean(key, defaultValue);
  }

  public static long getLong(Context context, String key, long defaultValue) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getLong(key, defaultValue);
  }
}
