/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2, not served), on okhttp 3: a
 * client with a base URL that relative request paths are resolved against.
 */
package com.webank.mbank.wehttp2;

import okhttp3.OkHttpClient;

public class WeOkHttp {
    private final WeConfig config = new WeConfig();
    private OkHttpClient client;

    public WeConfig init() {
        return config;
    }

    public WeConfig config() {
        return config;
    }

    public synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(app.net.ServerSetting.interceptor()).build();
        }
        return client;
    }

    public BodyReq post(String url) {
        return new BodyReq(this, "POST", url);
    }

    String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || config.baseUrl == null) {
            return url;
        }
        String base = config.baseUrl.endsWith("/") ? config.baseUrl : config.baseUrl + "/";
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static class WeConfig {
        String baseUrl;

        public WeConfig baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }
    }
}
