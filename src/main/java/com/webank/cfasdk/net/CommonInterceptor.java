/*
 * OkHttp interceptor that rewrites outgoing POST requests and unwraps replies for the SDK's server
 * protocol. A POST first goes through wrapPlainRequest, which merges CommonReq's device and
 * session fields into JSON bodies or into multipart parts named "plain". It then goes through
 * encryptRequest, which AES-encrypts the JSON body and may SM2-sign it, as the Body-Encode header
 * directs. intercept reads that header from the prepared request, strips it before sending, and
 * passes the flags to handleResponse so the reply is checked and unwrapped with the same key
 * choice. Requests other than POST go out unchanged apart from removing the header.
 */
package com.webank.cfasdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.protect.SecretKeys;
import com.webank.cfasdk.utils.Base64Util;
import com.webank.cfasdk.utils.CryptoUtil;
import com.webank.cfasdk.utils.JsonUtil;
import com.webank.cfasdk.utils.LogUtil;

import app.crypto.sm.Sm2Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonInterceptor implements Interceptor {


    /**
     * Form and multipart bodies are returned untouched, and only other bodies are handled as JSON.
     * If reading or parsing throws, the original body is kept, but the request is still rebuilt,
     * and any header gathered before the exception is still added.
     */
    private Request encryptRequest(Request request) {

        RequestBody requestBody = request.body();
        assert null != requestBody;
        BodyEncode bodyEncode = BodyEncode.fromRequest(request);
        Map<String, String> otherParams = new HashMap<>();

        if (requestBody instanceof FormBody) {
            return request;
        } else if (requestBody instanceof MultipartBody) {
            return request;
        }


        try {
            JSONObject bodyObj;
            // A length of exactly 0 becomes an empty JSON object so it can still be wrapped. An
            // unknown length (-1) is read like any other body.
            if (requestBody.contentLength() == 0) {
                bodyObj = new JSONObject();
            } else {
                bodyObj = new JSONObject(readRequestBody(requestBody));
            }
            // The text that is encrypted is the JSON after Base64Util's prepareText and
            // normalizeText, not the raw body text.
            String bodyStr = Base64Util.normalizeText(Base64Util.prepareText(bodyObj.toString()));
            LogUtil.info("OkHttp", "加密前：bodyStr:" + bodyStr);

            if (!TextUtils.isEmpty(bodyStr)) {
                // With encryption off, the merged plain JSON is sent re-serialized through
                // JSONObject, and no key header is added.
                if (bodyEncode.isEncrypt()) {
                    // The same choice appears in handleResponse. Logged-in requests send the token
                    // header and use the salt as AES key; other requests send the derived key text
                    // as "decryptKey" and use the nonce.
                    if (bodyEncode.isLogin()) {
                        otherParams.put("webankToken", CfaSDKConfig.get().getWebankToken());
                    } else {
                        otherParams.put("decryptKey", SecretKeys.getInstance().getDerivedKeyText());
                    }

                    // the encrypted body replaces the plain one; logged-in requests may also be signed
                    bodyObj = new JSONObject();
                    // The outgoing envelope is {"body": Base64 of the AES output} and, when
                    // signed, also a "sign" field.
                    String encryptBodyStr = Base64Util.encode(
                            CryptoUtil.aesEncryptWithHexKey(
                                    bodyEncode.isLogin() ? SecretKeys.getInstance().getSalt()
                                            : SecretKeys.getInstance().getNonce(),
                                    bodyStr));
                    bodyObj.put("body", encryptBodyStr);
                    // Signing needs both flags, so a "no-login" request is never signed, even
                    // though the sign flag defaults to true.
                    if (bodyEncode.isLogin()&&bodyEncode.isSign()) {
                        // The SM2 signature covers the MD5 bytes of the Base64 ciphertext string,
                        // not the plaintext. handleResponse checks server replies in the same
                        // form.
                        byte[] sign = Sm2Utils.sign(CryptoUtil.md5Bytes(encryptBodyStr),
                                SecretKeys.getInstance().getKeyPair().getPrivateKey());
                        bodyObj.put("sign", Base64Util.encode(sign));
                    }
                }

            }

            // Keeps the original content type for the rewritten body.
            requestBody = RequestBody.create(requestBody.contentType(), bodyObj.toString());
        } catch (IOException | JSONException ignored) {

        }


        // The original headers, including Body-Encode, are carried over; intercept removes
        // Body-Encode later.
        Request.Builder builder = request.newBuilder()
                .method(request.method(), requestBody);

        if (otherParams.size() > 0) {
            for (Map.Entry<String, String> entry : otherParams.entrySet()) {
                // addHeader appends, so a header of the same name that is already present is kept
                // alongside the new one rather than replaced.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Merges a freshly generated CommonReq into the body: form bodies are left as they are,
     * multipart bodies are rebuilt part by part, and any other body is treated as JSON.
     */
    private Request wrapPlainRequest(Request request) {
        RequestBody requestBody = request.body();
        Headers headers = request.headers();
        assert null != requestBody;
        if (requestBody instanceof FormBody) {
            return request;
        } else if (requestBody instanceof MultipartBody) {
            MultipartBody multipartBody = (MultipartBody) requestBody;
            // Reuses the original boundary and content type so the rebuilt multipart body is
            // framed the same way.
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder(multipartBody.boundary());
            MediaType mediaType = multipartBody.contentType();
            if (null != mediaType) {
                bodyBuilder.setType(mediaType);
            }
            for (int i = 0; i < multipartBody.size(); ++i) {
                MultipartBody.Part part = multipartBody.part(i);
                Headers partHeaders = part.headers();
                if (null != partHeaders && partHeaders.size() > 0) {
                    String contentDisposition = partHeaders.get("Content-Disposition");
                    // Only parts whose Content-Disposition contains name="plain" are merged. If
                    // their JSON merge fails, execution falls through and the part is added
                    // unchanged below.
                    if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("name=\"plain\"")) {
                        try {
                            bodyBuilder.addPart(MultipartBody.Part.create(partHeaders,
                                    RequestBody.create(part.body().contentType(),
                                            JsonUtil.mergeJson(CommonReq.gen().toJsonString(), readRequestBody(part.body())))));
                            // Skips the unchanged-part add below so a merged part is not added
                            // twice.
                            continue;
                        } catch (JSONException ignored) {
                        }
                    }
                }
                bodyBuilder.addPart(part);
            }

            requestBody = bodyBuilder.build();

        } else {
            try {
                MediaType mediaType = requestBody.contentType();
                // A body without a content type is sent as application/json after the merge. Any
                // failure leaves the original body in place.
                if (null == mediaType) mediaType = MediaType.parse("application/json");
                // Each call builds a new CommonReq, so every request carries its own orderId and
                // current reqTime.
                requestBody = RequestBody.create(mediaType, JsonUtil.mergeJson(CommonReq.gen().toJsonString(), readRequestBody(requestBody)));
            } catch (Exception ignored) {
            }

        }


        // Reapplies the original headers so Body-Encode is still present for encryptRequest.
        return request.newBuilder()
                .method(request.method(), requestBody)
                .headers(headers)
                .build();
    }

    /**
     * The order matters: merging before encrypting puts the common fields inside the encrypted
     * envelope. A GET, or any other method, is returned unchanged.
     */
    private Request prepareRequest(Request request) {
        String method = request.method();

        if ("POST".equals(method)) {
            request = wrapPlainRequest(request);
            return encryptRequest(request);
        }

        return request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originRequest = chain.request();

        Request request = prepareRequest(originRequest);
        // Read after preparation; both helpers keep the request's headers, so this is the value
        // the caller set.
        BodyEncode bodyEncode = BodyEncode.fromRequest(request);
        LogUtil.info("CommonInterceptor", "[intercept]:" + bodyEncode);

        // The header is a local instruction only and is removed so it is not sent to the server;
        // the body is passed through unchanged.
        request = request.newBuilder()
                .method(request.method(), request.body())
                .removeHeader("Body-Encode")
                .build();


        // An IOException from proceed propagates to the caller without any response handling.
        return handleResponse(chain.proceed(request), bodyEncode);
    }

    /**
     * A JSON reply containing "body" is treated as an envelope and checked with SM2 against the
     * fixed key over the MD5 bytes of the Base64 body string. If the check passes, the inner body
     * is either Base64-decoded and run through CryptoUtil.aesEncrypt with the same salt-or-nonce
     * choice as the request, or, when encryption is off, returned as the inner string. If the
     * check fails, the body becomes an error JSON.
     */
    private Response handleResponse(Response response, BodyEncode bodyEncode) {
        ResponseBody responseBody = response.body();
        // Only a length of exactly 0 is skipped; an unknown length (-1) is still read.
        if (null != responseBody && responseBody.contentLength() != 0) {
            //读取body内容
            String bodyStr = readResponseBody(responseBody);
            LogUtil.info("okhttp response body", bodyStr);
            //判断是否有sign字段
            try {
                JSONObject bodyJson = new JSONObject(bodyStr);
                // needCheckSign is true when a "body" key exists, and isEncryptResp when a "sign"
                // key exists.
                boolean needCheckSign = bodyJson.has("body");
                boolean isEncryptResp = bodyJson.has("sign");

                if (needCheckSign) {
                    String originBodyStr = bodyJson.getString("body");
                    // a body without a sign is refused like a failed check
                    boolean checkResult = isEncryptResp && Sm2Utils.verify(Base64Util.decodeSign(bodyJson.getString("sign")),
                            CryptoUtil.md5Bytes(originBodyStr), SecretKeys.getInstance().getFixedKey());
                    if (checkResult) {
                        LogUtil.trace("CommonInterceptor", "验签成功");
                        if (bodyEncode.isEncrypt()) {

                            byte[] plainBody = CryptoUtil.aesEncrypt(
                                    bodyEncode.isLogin() ? SecretKeys.getInstance().getSalt()
                                            : SecretKeys.getInstance().getNonce(),
                                    Base64Util.decode(originBodyStr));
                            LogUtil.info("response 解密后", new String(plainBody));
                            responseBody = ResponseBody.create(responseBody.contentType(), plainBody);
                        } else {
                            responseBody = ResponseBody.create(responseBody.contentType(), originBodyStr);
                        }

                    } else {
                        LogUtil.info("CommonInterceptor", "验签失败");
                        // The client then sees {"respCode":"FE5000","respMsg":"验签失败"} in place of
                        // the server's reply.
                        Map<String, String> errorMap = new HashMap<>();
                        errorMap.put("respCode", "FE5000");
                        errorMap.put("respMsg", "验签失败");
                        responseBody = ResponseBody.create(responseBody.contentType(),
                                new Gson().toJson(errorMap));
                    }
                } else {
                    LogUtil.info("CommonInterceptor", "不需要验签: " + bodyStr);
                    // Replies without an envelope are passed on as the text that was read, with
                    // the original content type.
                    responseBody = ResponseBody.create(responseBody.contentType(), bodyStr);
                }


            } catch (JSONException e) {
                // The original body is kept. Its buffered bytes are still unread, because
                // readResponseBody consumed only a clone.
                LogUtil.info("CommonInterceptor", "http响应Json反序列化失败" + e.getMessage());
            }
        }
        // Rebuilt in every case, including a null or empty body, which is passed through as it
        // was.
        response = response.newBuilder()
                .body(responseBody)
                .build();
        return response;
    }

    /**
     * Copies the body into an in-memory buffer and decodes it as UTF-8. On IOException it returns
     * "", which makes the JSONObject parse in encryptRequest throw and keeps the original body.
     */
    private String readRequestBody(RequestBody requestBody) {
        String result = "";
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            result = buffer.readUtf8();
        } catch (IOException ignored) {
        }
        return result;
    }

    private String readResponseBody(ResponseBody responseBody) {
        String result = "";
        try {
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source's buffer; reading a clone leaves that buffer
            // intact so the original body can still be consumed afterwards.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.getBuffer();
            result = buffer.clone().readUtf8();
        } catch (IOException ignored) {

        }
        return result;
    }

}
