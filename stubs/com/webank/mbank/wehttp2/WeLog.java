/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2): request/response logging as an
 * okhttp interceptor, at the chosen level, optionally pretty-printing JSON bodies
 * (com.webank.mbank.wehttp.WeLogUtils) with long strings cut.
 */
package com.webank.mbank.wehttp2;

import com.webank.mbank.wehttp.WeLogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class WeLog implements Interceptor {
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    public interface Logger {
        void log(String message);
    }

    public static class Builder {
        Level level = Level.NONE;
        boolean pretty;
        boolean cutLong;
        boolean withTag;
        Logger logger;

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder setPrettyLog(boolean pretty) {
            this.pretty = pretty;
            return this;
        }

        public Builder setCutLongStr(boolean cutLong) {
            this.cutLong = cutLong;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setLogWithTag(boolean withTag) {
            this.withTag = withTag;
            return this;
        }
    }

    private static final long MAX_BODY = 64 * 1024;
    private final Builder setup;

    WeLog(Builder setup) {
        this.setup = setup;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (setup.level == Level.NONE || setup.logger == null) {
            return chain.proceed(request);
        }
        String tag = setup.withTag ? "[" + Integer.toHexString(System.identityHashCode(request)) + "] " : "";
        log(tag + "--> " + request.method() + " " + request.url());
        if (setup.level != Level.BASIC) {
            log(tag + request.headers().toString().trim());
        }
        if (setup.level == Level.BODY && request.body() != null && isText(request.body().contentType())) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            log(tag + body(buffer.readUtf8()));
        }
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log(tag + "<-- HTTP FAILED: " + e);
            throw e;
        }
        log(tag + "<-- " + response.code() + " " + response.message() + " " + response.request().url());
        if (setup.level == Level.BODY && response.body() != null && isText(response.body().contentType())) {
            log(tag + body(response.peekBody(MAX_BODY).string()));
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        return type == null || "text".equals(type.type()) || String.valueOf(type.subtype()).contains("json");
    }

    private String body(String text) {
        if (setup.pretty && text.startsWith("{")) {
            try {
                return WeLogUtils.toPrettyJson(text, setup.cutLong, 100);
            } catch (Exception ignored) {
                // not JSON after all: logged as it is
            }
        }
        return text;
    }

    private void log(String message) {
        setup.logger.log(message);
    }
}
