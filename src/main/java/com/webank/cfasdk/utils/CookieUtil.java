/*
 * Stores one name=value cookie in the WebView CookieManager under a domain derived from the URL,
 * then flushes it to storage. Nothing is written when no domain can be derived or when the name or
 * value is empty.
 */
package com.webank.cfasdk.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

public class CookieUtil {
  public static void saveCookie(String url, Pair<String,String> pair) {
    final String domain = getCookieDomain(url);
    if (TextUtils.isEmpty(domain)) {
      return;
    }

    if (TextUtils.isEmpty(pair.first) || TextUtils.isEmpty(pair.second)) {
      return;
    }

    final CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setCookie(domain, String.format("%s=%s", pair.first, pair.second));
    cookieManager.flush();
  }

  private static String getCookieDomain(String url) {
    // Only URLs starting with "http" are accepted, and their host must contain a dot; every other
    // case returns "", which makes saveCookie skip the write.
    if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
      return "";
    }

    try {
      final Uri uri = Uri.parse(url);
      String host = uri.getHost();
      if (TextUtils.isEmpty(host) || !host.contains(".")) {
        return "";
      }

      if (host.indexOf(".") == host.lastIndexOf(".")) {
        return "." + host;
      }
      return host.substring(host.indexOf("."));
    } catch (Exception ignored) {
    }

    return "";
  }
}
