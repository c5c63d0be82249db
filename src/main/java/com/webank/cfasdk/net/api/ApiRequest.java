/*
 * Base for every network request. A subclass builds the Retrofit call in createObservable and
 * picks a host in getBaseUrl. As an RxJava Function, it maps the raw response T to the result R
 * that its ResponseCallback takes. The enabled, retryable and finished flags are forwarded to its
 * own DefaultStateFlags instance. The cancelable flag is held here and starts as true.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.DefaultStateFlags;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.callback.StateFlags;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.lang.ref.SoftReference;

import retrofit2.Retrofit;

public abstract class ApiRequest<T, R> implements Function<T, R>, StateFlags {

    /**
     * Soft references let the garbage collector clear the listener and activity under memory
     * pressure, so getListener and getActivity can return null and callers must check.
     */
    private final SoftReference<ResponseCallback<R>> listenerRef;
    private final SoftReference<Activity> activityRef;
    /**
     * Read by getBaseUrl in DataApiRequest and RawApiRequest, which fall back to the configured
     * host when it is null or empty.
     */
    protected String baseUrl;
    private boolean cancelable = true;
    private final StateFlags delegate;

    public ApiRequest(Activity context, final ResponseCallback<R> listener) {
        listenerRef = new SoftReference<>(listener);
        activityRef = new SoftReference<>(context);
        delegate = new DefaultStateFlags();
    }

    @Override
    public boolean getEnabled() {
        return delegate.getEnabled();
    }

    @Override
    public boolean getRetryable() {
        return delegate.getRetryable();
    }

    @Override
    public boolean isFinished() {
        return delegate.isFinished();
    }

    public ResponseCallback<R> getListener() {
        return listenerRef.get();
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }

    @Override
    public void setRetryable(boolean retryable) {
        delegate.setRetryable(retryable);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Retrofit's RxJava calls are cold, so nothing is sent until the returned Observable is
     * subscribed.
     */
    public abstract Observable<T> createObservable(Retrofit retrofit);

    public abstract String getBaseUrl();
}
