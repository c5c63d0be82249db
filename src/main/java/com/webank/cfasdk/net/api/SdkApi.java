package com.webank.cfasdk.net.api;

import com.webank.cfasdk.net.model.FileUploadRspData;
import com.webank.cfasdk.net.model.GetHttpsCertRsp;
import com.webank.cfasdk.net.model.LoginReq;
import com.webank.cfasdk.net.model.LoginRspData;
import com.webank.cfasdk.net.model.QueryConfigInfoReq;
import com.webank.cfasdk.net.model.QueryConfigInfoRspData;
import com.webank.cfasdk.net.model.QueryFaceContractReq;
import com.webank.cfasdk.net.model.QueryFaceContractRspData;
import com.webank.cfasdk.net.model.SdkAuthCheckReq;
import com.webank.cfasdk.net.model.SdkAuthCheckRspData;
import com.webank.cfasdk.net.model.SdkMethodCheckReq;
import com.webank.cfasdk.net.model.SdkMethodCheckRspData;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * SDK API endpoints
 */
public interface SdkApi {

    /**
     * access token verify
     */
    @POST("sdk/verifyToken")
    Observable<BaseRsp<Object>> verifyToken();

    /**
     * login, sent without a login session
     */
    @Headers({"Body-Encode: no-login"})
    @POST("login")
    Observable<BaseRsp<LoginRspData>> login(@Body LoginReq request);

    /**
     * query config info
     */
    @Headers({"Body-Encode: no-encrypt; no-sign; no-login"})
    @POST("config/queryConfigInfo")
    Observable<BaseRsp<QueryConfigInfoRspData>> queryConfigInfo(@Body QueryConfigInfoReq request);

    /**
     * query face contract
     */
    @POST("sdk/queryForm")
    Observable<BaseRsp<QueryFaceContractRspData>> queryForm(@Body QueryFaceContractReq request);

    /**
     * authentication for sdk, sent without a login session
     */
    @Headers({"Body-Encode: no-login"})
    @POST("guest/sdkAuthCheck")
    Observable<BaseRsp<SdkAuthCheckRspData>> sdkAuthCheck(@Body SdkAuthCheckReq request);

    /**
     * sdk method check
     */
    @POST("sdk/sdkMethodCheck")
    Observable<BaseRsp<SdkMethodCheckRspData>> sdkMethodCheck(@Body SdkMethodCheckReq request);

    /**
     * fetch https certs list
     */
    @GET("cic")
    @Headers({"Body-Encode: no-encrypt; no-sign; no-login"})
    Observable<GetHttpsCertRsp> getHttpsCert(@QueryMap Map<String, String> request);

    /**
     * upload files
     */
    @Headers({"Body-Encode: no-encrypt"})
    @Multipart
    @POST("ocr/fileUpload")
    Observable<BaseRsp<FileUploadRspData>> fileUpload(@PartMap Map<String, Map<String, String>> params, @Part MultipartBody.Part filePart);

}
