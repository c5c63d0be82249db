/*
 * Posts the QueryFaceContractReq to sdk/queryForm, an endpoint with no Body-Encode header, and
 * hands the unwrapped QueryFaceContractRspData to the listener.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.model.QueryFaceContractReq;
import com.webank.cfasdk.net.model.QueryFaceContractRspData;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public class QueryFaceContractApi extends DataApiRequest<QueryFaceContractRspData> {

    private final QueryFaceContractReq request;

    public QueryFaceContractApi(QueryFaceContractReq request, Activity activity, ResponseCallback<QueryFaceContractRspData> listener) {
        super(activity, listener);
        this.request = request;
    }

    @Override
    public Observable<BaseRsp<QueryFaceContractRspData>> createObservable(Retrofit retrofit) {
        // Each call creates a new SdkApi proxy from the Retrofit it is given.
        return retrofit.create(SdkApi.class).queryForm(request);
    }
}
