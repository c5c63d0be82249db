/*
 * Posts the SdkMethodCheckReq to sdk/sdkMethodCheck with no Body-Encode header and hands the
 * unwrapped SdkMethodCheckRspData to the listener. A response code other than the success code
 * surfaces as ApiException.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.model.SdkMethodCheckReq;
import com.webank.cfasdk.net.model.SdkMethodCheckRspData;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public class SdkMethodCheckApi extends DataApiRequest<SdkMethodCheckRspData> {

    /**
     * Stored once and sent again on every subscription.
     */
    private final SdkMethodCheckReq request;

    public SdkMethodCheckApi(SdkMethodCheckReq request, Activity activity, ResponseCallback<SdkMethodCheckRspData> listener) {
        super(activity, listener);
        this.request = request;
    }

    @Override
    public Observable<BaseRsp<SdkMethodCheckRspData>> createObservable(Retrofit retrofit) {
        return retrofit.create(SdkApi.class).sdkMethodCheck(request);
    }
}
