/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2): a request with a body: JSON,
 * raw bytes, or a multipart form (parts added one by one, or the fields of an object).
 */
package com.webank.mbank.wehttp2;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BodyReq extends ReqBase<BodyReq> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.get("application/octet-stream");

    private RequestBody body;
    private MultipartBody.Builder form;

    BodyReq(WeOkHttp http, String method, String url) {
        super(http, method, url);
    }

    /** A String goes as it is, a JSONObject as its text, anything else through Gson. */
    public BodyReq bodyJson(Object value) {
        String json = value instanceof String || value instanceof JSONObject
                ? value.toString() : new Gson().toJson(value);
        body = RequestBody.create(JSON, json);
        return this;
    }

    public BodyReq bodyOctet(byte[] bytes) {
        body = RequestBody.create(OCTET, bytes);
        return this;
    }

    /** A multipart form of the object's fields: files as file parts, other values as text. */
    public BodyReq body(Object value) {
        formData();
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object fieldValue;
                try {
                    fieldValue = field.get(value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (fieldValue instanceof File) {
                    File file = (File) fieldValue;
                    addPart(field.getName(), file.getName(), file, null);
                } else if (fieldValue != null) {
                    addPart(field.getName(), String.valueOf(fieldValue), null);
                }
            }
        }
        return this;
    }

    public BodyReq formData() {
        if (form == null) {
            form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return this;
    }

    public BodyReq addPart(String name, String fileName, File file, MediaType type) {
        formData();
        form.addFormDataPart(name, fileName, RequestBody.create(type == null ? OCTET : type, file));
        return this;
    }

    /** A text part; a null value is left out. */
    public BodyReq addPart(String name, String value, MediaType type) {
        formData();
        if (value != null) {
            form.addPart(MultipartBody.Part.createFormData(name, null, RequestBody.create(type, value)));
        }
        return this;
    }

    @Override
    RequestBody body() {
        if (body != null) {
            return body;
        }
        if (form != null) {
            return form.build();
        }
        return RequestBody.create(null, new byte[0]);
    }
}
