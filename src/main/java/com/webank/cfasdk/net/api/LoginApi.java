/*
 * Posts the LoginReq to the login endpoint with the no-login Body-Encode header and passes the
 * unwrapped LoginRspData to the listener. A response code other than the success code surfaces as
 * ApiException.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.model.LoginReq;
import com.webank.cfasdk.net.model.LoginRspData;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public class LoginApi extends DataApiRequest<LoginRspData> {

    private LoginReq request;

    public LoginApi(LoginReq request, Activity activity, ResponseCallback<LoginRspData> listener) {
        super(activity, listener);
        this.request = request;
    }

    @Override
    public Observable<BaseRsp<LoginRspData>> createObservable(Retrofit retrofit) {
        return retrofit.create(SdkApi.class).login(request);
    }
}
