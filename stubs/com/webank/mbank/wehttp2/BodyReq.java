/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2, not served), on okhttp 3: a
 * request with a body (JSON, or a multipart form built from an object's fields, files as file
 * parts). The answer is read with Gson as the callback's type argument; callbacks run on the main
 * thread.
 */
package com.webank.mbank.wehttp2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BodyReq implements WeReq {
    private final WeOkHttp http;
    private final String method;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private RequestBody body;

    BodyReq(WeOkHttp http, String method, String url) {
        this.http = http;
        this.method = method;
        this.url = url;
    }

    /** A query parameter. */
    public BodyReq param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BodyReq header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /** A JSON body: a JSON string or org.json value as it is, any other object through Gson. */
    public BodyReq bodyJson(Object json) {
        String text = json instanceof String || json instanceof org.json.JSONObject ? json.toString() : new Gson().toJson(json);
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        return this;
    }

    /** A multipart form of the object's non-null fields; File fields become file parts. */
    public BodyReq body(Object form) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Class<?> c = form.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(form);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (value instanceof File) {
                    File file = (File) value;
                    builder.addFormDataPart(field.getName(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else if (value != null) {
                    builder.addFormDataPart(field.getName(), String.valueOf(value));
                }
            }
        }
        body = builder.build();
        return this;
    }

    public <T> void execute(final WeReq.Callback<T> callback) {
        final Type type = resultType(callback);
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl parsed = HttpUrl.parse(http.resolve(url));
        if (parsed == null) {
            main.post(() -> {
                callback.onFailed(this, ErrType.LOCAL, -1, "bad url " + url, null);
                callback.onFinish();
            });
            return;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            urlBuilder.addQueryParameter(p.getKey(), p.getValue());
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build())
                .method(method, body != null ? body : RequestBody.create(null, new byte[0]));
        for (Map.Entry<String, String> h : headers.entrySet()) {
            request.header(h.getKey(), h.getValue() == null ? "" : h.getValue());
        }
        main.post(() -> callback.onStart(this));
        http.client().newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    callback.onFailed(BodyReq.this, ErrType.NETWORK, -1, e.getMessage(), e);
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (code < 200 || code >= 300) {
                    main.post(() -> {
                        callback.onFailed(BodyReq.this, ErrType.HTTP, code, response.message(), null);
                        callback.onFinish();
                    });
                    return;
                }
                Object result;
                try {
                    result = type == String.class ? text : new Gson().fromJson(text, type);
                } catch (RuntimeException e) {
                    main.post(() -> {
                        callback.onFailed(BodyReq.this, ErrType.SERVER, code, "bad answer: " + e.getMessage(), null);
                        callback.onFinish();
                    });
                    return;
                }
                main.post(() -> {
                    @SuppressWarnings("unchecked") T typed = (T) result;
                    callback.onSuccess(BodyReq.this, typed);
                    callback.onFinish();
                });
            }
        });
    }

    /** The T of the callback's WeReq.Callback<T>, from its class's generic supertypes. */
    private static Type resultType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                return ((ParameterizedType) superclass).getActualTypeArguments()[0];
            }
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }
}
