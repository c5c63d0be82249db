/*
 * Sends the three app identifiers to guest/sdkAuthCheck with the no-login header. Through
 * RawApiRequest it hands the listener the full BaseRsp, with SdkAuthCheckRspData inside, once the
 * response code passes.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.model.SdkAuthCheckReq;
import com.webank.cfasdk.net.model.SdkAuthCheckRspData;

import io.reactivex.Observable;

import retrofit2.Retrofit;

/**
 * authentication api, passes the whole response on
 */
public class SdkAuthCheckApi extends RawApiRequest<SdkAuthCheckRspData> {

    private final String appKeyId;
    private final String appId;
    private final String appEncId;

    public SdkAuthCheckApi(String appKeyId, String appId, String appEncId, Activity activity, ResponseCallback<BaseRsp<SdkAuthCheckRspData>> listener) {
        super(activity, listener);
        this.appKeyId = appKeyId;
        this.appId = appId;
        this.appEncId = appEncId;
    }

    @Override
    public Observable<BaseRsp<SdkAuthCheckRspData>> createObservable(Retrofit retrofit) {
        // The request body is rebuilt from the stored ids on each call, so resubscribing sends the
        // same values.
        return retrofit.create(SdkApi.class).sdkAuthCheck(new SdkAuthCheckReq(appKeyId, appId, appEncId));
    }
}
