/*
 * Posts to sdk/verifyToken with no request body and unwraps the untyped data. The request is
 * created disabled and not retryable, and both flags are held in the DefaultStateFlags delegate.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.ResponseCallback;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public class VerifyTokenApi extends DataApiRequest<Object> {

    public VerifyTokenApi(Activity activity, ResponseCallback<Object> listener) {
        super(activity, listener);
        setRetryable(false);
        setEnabled(false);
    }

    @Override
    public Observable<BaseRsp<Object>> createObservable(Retrofit retrofit) {
        return retrofit.create(SdkApi.class).verifyToken();
    }
}
