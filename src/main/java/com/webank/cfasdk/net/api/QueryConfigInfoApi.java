/*
 * Posts the QueryConfigInfoReq to config/queryConfigInfo and hands the unwrapped
 * QueryConfigInfoRspData to the listener. The endpoint carries the Body-Encode header no-encrypt;
 * no-sign; no-login.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.model.QueryConfigInfoReq;
import com.webank.cfasdk.net.model.QueryConfigInfoRspData;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public class QueryConfigInfoApi extends DataApiRequest<QueryConfigInfoRspData> {

    /**
     * Stored once and sent again on every subscription.
     */
    private final QueryConfigInfoReq request;

    public QueryConfigInfoApi(QueryConfigInfoReq req, Activity activity, ResponseCallback<QueryConfigInfoRspData> listener) {
        super(activity, listener);
        request = req;
    }

    @Override
    public Observable<BaseRsp<QueryConfigInfoRspData>> createObservable(Retrofit retrofit) {
        return retrofit.create(SdkApi.class).queryConfigInfo(request);
    }
}
