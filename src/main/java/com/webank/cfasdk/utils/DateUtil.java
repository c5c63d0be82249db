/*
 * Returns a Date whose epoch value is moved back by the zone and DST offsets, so in UTC+8 it is
 * eight hours earlier than now.
 */
package com.webank.cfasdk.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
  public static Date getCurrentDate() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    // Shift the local time to UTC
    calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
    return new Date(calendar.getTimeInMillis());
  }
}
