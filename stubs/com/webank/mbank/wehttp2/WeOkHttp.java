/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2, on okhttp 3.14.9): one client
 * with its settings (WeConfig), making requests whose answers are read from JSON into the
 * callback's type.
 */
package com.webank.mbank.wehttp2;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class WeOkHttp {
    private final WeConfig config = new WeConfig();

    public WeConfig init() {
        return config;
    }

    public WeConfig config() {
        return config;
    }

    public OkHttpClient client() {
        return config.client();
    }

    /** Cancels the running and waiting requests made with this tag. */
    public void cancel(Object tag) {
        OkHttpClient client = client();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public SimpleReq get(String url) {
        return new SimpleReq(this, "GET", url);
    }

    public SimpleReq head(String url) {
        return new SimpleReq(this, "HEAD", url);
    }

    public BodyReq post(String url) {
        return new BodyReq(this, "POST", url);
    }

    public BodyReq put(String url) {
        return new BodyReq(this, "PUT", url);
    }

    public BodyReq patch(String url) {
        return new BodyReq(this, "PATCH", url);
    }

    public BodyReq delete(String url) {
        return new BodyReq(this, "DELETE", url);
    }
}
