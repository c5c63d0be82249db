/*
 * Declares the Retrofit endpoints as RxJava Observables whose bodies stay raw, so each caller
 * decodes the ResponseBody itself. Every method takes the full address through @Url, which
 * replaces the Retrofit base URL for that call. Fixed headers come from the @Headers annotations,
 * while the sign, x-auth-token and check values are passed per call as @Header parameters. Methods
 * that return Response<ResponseBody> also expose the status code and response headers, which the
 * login posts and the ranged download need. The two postLoginJson overloads differ only in the
 * extra check header.
 */
package com.renvalia.library.wrapper.retrofit.core;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 统一管理 Retrofit 的 URL 参数类型
 * 可以在这里添加公用的 header
 */
public interface HttpService {
    /**
     * get
     */
    @GET
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
    })
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> param, @Header("sign") String sign);

    /**
     * post
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> doPost(@Url String url, @FieldMap Map<String, String> param, @Header("sign") String sign);

    /**
     * Post JSON String
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "Android: com.example.buyer"
    })
    @POST
    Observable<ResponseBody> postJson(@Url String url, @Body RequestBody requestBody);

    /**
     * Post JSON with Auth-Token
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "Android: com.example.buyer"
    })
    @POST
    Observable<ResponseBody> postJsonWithToken(@Url String url, @Header("x-auth-token") String header, @Header("sign") String sign, @Body RequestBody requestBody);

    /**
     * get with token
     */
    @GET
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "Android: com.example.buyer"
    })
    Observable<ResponseBody> getJsonWithToken(@Url String url, @Header("x-auth-token") String header, @QueryMap Map<String, String> param, @Header("sign") String sign);

    /**
     * upload multi files
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadFiles(@Url String url, @PartMap() Map<String, RequestBody> maps, @Part MultipartBody.Part... files);

    /**
     * download file
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFileWithRange(@Url String url, @Header("Range") String range);

    /**
     * Response get
     */
    @GET
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "Android: com.example.buyer"
    })
    Observable<Response<ResponseBody>> getWholeResponse(@Url String url, @QueryMap Map<String, String> param, @Header("sign") String sign);

    /**
     * Post Login Params
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "Android: com.example.buyer"
    })
    @POST
    Observable<Response<ResponseBody>> postLoginJson(@Url String url, @Header("x-auth-token") String header, @Body RequestBody requestBody, @Header("sign") String sign);

    /**
     * Post Login Params with check header
     *
     * @param url         后台接口
     * @param requestBody 后台接口参数
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "Android: com.example.buyer"
    })
    @POST
    Observable<Response<ResponseBody>> postLoginJson(@Url String url, @Header("x-auth-token") String header, @Body RequestBody requestBody, @Header("sign") String sign, @Header("check") String check);
}
