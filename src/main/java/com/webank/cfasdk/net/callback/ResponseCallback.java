package com.webank.cfasdk.net.callback;

import com.webank.cfasdk.net.error.ApiException;

import io.reactivex.Observable;

/**
 * Only onSuccess is required; onStart, onError, onCancel and onObservable do nothing by default.
 */
public abstract class ResponseCallback<T> {

    public void onStart(){

    }

    public abstract void onSuccess(T t);

    public void onError(ApiException e){

    }

    public void onCancel(){

    }

    public void onObservable(Observable<T> observable){

    }

}
