/*
 * Part of the stand-in for the maker's HTTP library (com.webank.mbank.wehttp2): what SimpleReq and
 * BodyReq share (query parameters, headers, running the call, reading the answer).
 */
package com.webank.mbank.wehttp2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

abstract class ReqBase<R extends ReqBase<R>> implements WeReq {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final WeOkHttp http;
    private final String method;
    private final String url;
    private final Request.Builder request = new Request.Builder();
    private final StringBuilder query = new StringBuilder();

    ReqBase(WeOkHttp http, String method, String url) {
        this.http = http;
        this.method = method;
        this.url = url;
    }

    abstract RequestBody body() throws IOException;

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** A query parameter of the URL; null values are left out. */
    public R param(String name, Object value) {
        if (value != null) {
            query.append(query.length() == 0 ? "" : "&").append(name).append('=').append(value);
        }
        return self();
    }

    public R header(String name, String value) {
        if (value != null) {
            request.header(name, value);
        }
        return self();
    }

    private Request build() throws IOException {
        HttpUrl parsed = HttpUrl.get(http.config().url(url));
        if (query.length() > 0) {
            HttpUrl.Builder builder = parsed.newBuilder();
            for (String pair : query.toString().split("&")) {
                int eq = pair.indexOf('=');
                builder.addQueryParameter(pair.substring(0, eq), pair.substring(eq + 1));
            }
            parsed = builder.build();
        }
        return request.url(parsed).method(method, body()).build();
    }

    /** Runs the call at once; with okhttp3.Response as the type the raw answer comes back. */
    @SuppressWarnings("unchecked")
    public <T> T execute(Class<T> type) throws IOException {
        Response response = http.client().newCall(build()).execute();
        if (type == Response.class) {
            return (T) response;
        }
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return (T) parse(response.body().string(), type);
        } finally {
            response.close();
        }
    }

    /** Runs the call in the background; the answer is read into the callback's type. */
    public <T> void execute(final WeReq.Callback<T> callback) {
        final Type type = resultType(callback);
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(ReqBase.this);
            }
        });
        Request built;
        try {
            built = build();
        } catch (IOException | RuntimeException e) {
            fail(callback, ErrType.LOCAL, -1, String.valueOf(e.getMessage()),
                    e instanceof IOException ? (IOException) e : new IOException(e));
            return;
        }
        http.client().newCall(built).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, ErrType.NETWORK, -1, String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, ErrType.HTTP, response.code(), response.message(), null);
                        return;
                    }
                    final Object result;
                    try {
                        result = parse(response.body().string(), type);
                    } catch (IOException | RuntimeException e) {
                        fail(callback, ErrType.LOCAL, -2, "bad answer: " + e.getMessage(),
                                e instanceof IOException ? (IOException) e : new IOException(e));
                        return;
                    }
                    onMain(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            callback.onSuccess(ReqBase.this, (T) result);
                            callback.onFinish();
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void fail(final WeReq.Callback<T> callback, final ErrType type, final int code,
            final String msg, final IOException e) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(ReqBase.this, type, code, msg, e);
                callback.onFinish();
            }
        });
    }

    private static Object parse(String text, Type type) {
        if (type == String.class) {
            return text;
        }
        return new Gson().fromJson(text, type);
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /** T of the callback's WeReq.Callback<T> or BaseCallback<T>; Object when the code leaves it raw. */
    private static Type resultType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == WeReq.Callback.class) {
                    return argument(t);
                }
            }
            Type s = c.getGenericSuperclass();
            if (s instanceof ParameterizedType && ((ParameterizedType) s).getRawType() == BaseCallback.class) {
                return argument(s);
            }
        }
        return Object.class;
    }

    private static Type argument(Type type) {
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
    }
}
