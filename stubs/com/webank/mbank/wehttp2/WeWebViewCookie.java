/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2): an okhttp cookie jar kept in
 * the WebView's CookieManager, so the SDK's requests share cookies with the web pages.
 */
package com.webank.mbank.wehttp2;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WeWebViewCookie implements CookieJar {
    public WeWebViewCookie(Context context) {
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieManager manager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            manager.setCookie(url.toString(), cookie.toString());
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String header = CookieManager.getInstance().getCookie(url.toString());
        if (header == null) {
            return cookies;
        }
        for (String pair : header.split(";")) {
            Cookie cookie = Cookie.parse(url, pair.trim());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
