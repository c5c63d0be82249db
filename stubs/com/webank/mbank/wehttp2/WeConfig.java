/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2): the settings of one WeOkHttp
 * client (timeouts, retry, cookies, logging, base URL, certificate pins) and the okhttp client
 * built from them. Every client gets the app's server setting (app.net.ServerSetting).
 */
package com.webank.mbank.wehttp2;

import android.content.Context;

import com.webank.mbank.wehttp.RetryInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.net.ServerSetting;
import okhttp3.CertificatePinner;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeConfig {
    private final OkHttpClient.Builder clientConfig = new OkHttpClient.Builder();
    private final Map<String, List<String>> pins = new LinkedHashMap<>();
    private long connectTimeout = 10;
    private long readTimeout = 10;
    private long writeTimeout = 10;
    private RetryInterceptor retry;
    private CookieJar cookieJar;
    private WeLog log;
    private String baseUrl;
    private boolean certVerify;
    private OkHttpClient client;

    public synchronized WeConfig timeout(long connect, long read, long write) {
        connectTimeout = connect;
        readTimeout = read;
        writeTimeout = write;
        return changed();
    }

    public synchronized WeConfig retryConfig(int maxRetryCount, RetryInterceptor.RetryStrategy strategy) {
        retry = new RetryInterceptor(maxRetryCount, strategy);
        return changed();
    }

    public synchronized WeConfig cookie(CookieJar jar) {
        cookieJar = jar;
        return changed();
    }

    public WeConfig cookieWebView(Context context) {
        return cookie(new WeWebViewCookie(context));
    }

    public WeConfig log(WeLog.Level level, boolean pretty, boolean cutLong, String tag, WeLog.Logger logger) {
        return log(new WeLog.Builder().setLevel(level).setPrettyLog(pretty).setCutLongStr(cutLong)
                .setLogWithTag(tag != null).setLogger(logger));
    }

    public WeConfig log(WeLog.Level level, WeLog.Logger logger) {
        return log(level, false, false, null, logger);
    }

    public synchronized WeConfig log(WeLog.Builder builder) {
        log = new WeLog(builder);
        return changed();
    }

    /** The okhttp builder the client is made from, for settings this class has no call for. */
    public synchronized OkHttpClient.Builder clientConfig() {
        changed();
        return clientConfig;
    }

    public synchronized WeConfig baseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public synchronized boolean isCertVerify() {
        return certVerify;
    }

    public synchronized void setCertVerify(boolean verify) {
        certVerify = verify;
        changed();
    }

    public synchronized void clearPin4Host(String hostPattern) {
        pins.remove(hostPattern);
        changed();
    }

    /** Pins are "sha1/BASE64" or "sha256/BASE64"; "**.host" stands for the host and its subdomains. */
    public synchronized void addPin4Host(String hostPattern, String[] hostPins) {
        List<String> list = pins.get(hostPattern);
        if (list == null) {
            list = new ArrayList<>();
            pins.put(hostPattern, list);
        }
        for (String pin : hostPins) {
            list.add(pin);
        }
        changed();
    }

    public synchronized String pinListToString() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : pins.entrySet()) {
            for (String pin : entry.getValue()) {
                out.append(entry.getKey()).append(": ").append(pin).append('\n');
            }
        }
        return out.toString();
    }

    /** The path joined to the base URL with one '/'; absolute URLs stay as they are. */
    synchronized String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://") || baseUrl == null) {
            return path;
        }
        boolean slashEnd = baseUrl.endsWith("/");
        boolean slashStart = path.startsWith("/");
        if (slashEnd && slashStart) {
            return baseUrl + path.substring(1);
        }
        return slashEnd || slashStart ? baseUrl + path : baseUrl + "/" + path;
    }

    synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = clientConfig.build().newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS);
            if (retry != null) {
                builder.addInterceptor(retry);
            }
            if (log != null) {
                builder.addInterceptor(log);
            }
            if (cookieJar != null) {
                builder.addInterceptor(new Cookies(cookieJar));
            }
            if (certVerify && !pins.isEmpty()) {
                builder.certificatePinner(pinner());
            }
            client = builder.addInterceptor(ServerSetting.interceptor()).build();
        }
        return client;
    }

    private CertificatePinner pinner() {
        CertificatePinner.Builder pinner = new CertificatePinner.Builder();
        for (Map.Entry<String, List<String>> entry : pins.entrySet()) {
            String pattern = entry.getKey();
            String[] list = entry.getValue().toArray(new String[0]);
            if (pattern.startsWith("**.")) {
                pinner.add(pattern.substring(3), list);
                pinner.add(pattern.substring(1), list);
            } else {
                pinner.add(pattern, list);
            }
        }
        return pinner.build();
    }

    private WeConfig changed() {
        client = null;
        return this;
    }

    /**
     * Cookies are read and kept under the URL the code names (before the server setting moves the
     * request), so that they match what the web pages store.
     */
    private static final class Cookies implements Interceptor {
        private final CookieJar jar;

        Cookies(CookieJar jar) {
            this.jar = jar;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            List<Cookie> cookies = jar.loadForRequest(url);
            if (!cookies.isEmpty() && request.header("Cookie") == null) {
                StringBuilder header = new StringBuilder();
                for (Cookie cookie : cookies) {
                    if (header.length() > 0) {
                        header.append("; ");
                    }
                    header.append(cookie.name()).append('=').append(cookie.value());
                }
                request = request.newBuilder().header("Cookie", header.toString()).build();
            }
            Response response = chain.proceed(request);
            List<Cookie> received = Cookie.parseAll(url, response.headers());
            if (!received.isEmpty()) {
                jar.saveFromResponse(url, received);
            }
            return response;
        }
    }
}
