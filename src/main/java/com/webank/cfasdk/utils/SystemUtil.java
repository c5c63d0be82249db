/*
 * Closes streams while tolerating null, finds a foreground process name through a reflected field,
 * reads the app's label, and formats the current time in UTC.
 */
package com.webank.cfasdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public class SystemUtil {

  /**
   * Null is accepted and an IOException from close is swallowed, which suits finally blocks.
   */
  public static void closeQuietly(OutputStream stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException ignored) {
      }
    }
  }

  public static void closeQuietly(InputStream stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException ignored) {
      }
    }
  }


  /**
   * Returns "" when RunningAppProcessInfo has no processState field, and null when no foreground
   * process matches, so callers must handle both.
   */
  public static String getCurrentProcessName(Context context) {
    Field field;
    try {
      field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
    } catch (Exception ignored) {
      return "";
    }

    final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    ActivityManager.RunningAppProcessInfo processInfo = null;

    for (ActivityManager.RunningAppProcessInfo p : processes) {
      if (p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        continue;
      }

      Integer processState = null;
      try {
        // If reading the field throws, processState stays null and this process is skipped.
        processState = field.getInt(p);
      } catch (Exception ignored) {

      }

      // The first foreground process whose processState equals 2 is chosen, and any later match is
      // ignored.
      if (processState != null && processState == 2) {
        processInfo = p;
        break;
      }
    }

    return processInfo != null ? processInfo.processName : null;
  }

  /**
   * Any failure, such as an unknown package or a label resource that cannot be resolved, returns
   * null.
   */
  public static synchronized String getAppName(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(
              context.getPackageName(), 0);
      int labelRes = packageInfo.applicationInfo.labelRes;
      return context.getResources().getString(labelRes);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * After the shift the calendar's fields hold UTC wall time, formatted as year-MM-dd HH:mm:ss
   * with two-digit padding; MONTH is zero-based, so index 0 prints "01".
   */
  public static String getTimeString() {
    Calendar calendar = Calendar.getInstance();
    // Shift the local time to UTC
    calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);

    return "" + year + "-"
        + (month < 10 ? "0" + month : month) + "-"
        + (day < 10 ? "0" + day : day) + " "
        + (hour < 10 ? "0" + hour : hour) + ":"
        + (minute < 10 ? "0" + minute : minute) + ":"
        + (second < 10 ? "0" + second : second);
  }
}
