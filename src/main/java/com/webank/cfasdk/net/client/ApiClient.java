/*
 * Runs ApiRequest objects through Retrofit and RxJava. request passes execute to MainThreadRunner;
 * execute builds a new Retrofit for that request, lets the request create its Observable, ties it
 * to the activity lifecycle and subscribes a ProgressObserver. Network work is subscribed and
 * disposed on the io scheduler, while results are observed on the Android main thread and then
 * mapped by the request itself. The single instance comes from a lazily created Singleton, and the
 * public static builder lets other code reuse the same timeouts and host check.
 */
package com.webank.cfasdk.net.client;

import android.app.Activity;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.webank.cfasdk.base.Singleton;
import com.webank.cfasdk.net.CommonInterceptor;
import com.webank.cfasdk.net.api.ApiRequest;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.progress.ProgressObserver;
import com.webank.cfasdk.protect.MainThreadRunner;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final Singleton<ApiClient> instance = new Singleton<ApiClient>() {
        @Override
        protected ApiClient create() {
            return new ApiClient();
        }
    };

    public static ApiClient getInstance() {
        return instance.get();
    }

    private ApiClient() {}

    public <T, R> void request(final ApiRequest<T, R> request) {
        // request only schedules execute through runOnMainThread; all building and subscribing
        // happen inside execute.
        MainThreadRunner.getInstance().runOnMainThread(() -> execute(request));
    }

    /**
     * A new OkHttpClient and Retrofit are built on every call, so the base URL and the
     * hostname-verifier choice come from the given request. The request's isCancelable value is
     * what picks the verifier. CommonInterceptor and the log interceptor are added after the
     * ServerSetting interceptor, so they run after it in the chain.
     */
    private <T, R> Retrofit createRetrofit(ApiRequest<T, R> request) {
        OkHttpClient.Builder okHttpClient = createHttpClientBuilder(request.isCancelable())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(createLogInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(request.getBaseUrl()).build();

        return retrofit;
    }

    private void execute(ApiRequest request) {
        // Lifecycle binding comes first, so the upstream call is disposed when the activity is
        // destroyed. The request itself is the map function, and because map follows observeOn it
        // turns the response into R on the main thread.
        Observable observable = request.createObservable(createRetrofit(request))
                .compose(bindLifecycle(request.getActivity()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(request);

        ResponseCallback callback = request.getListener();
        // The listener may be null. When it is present, it receives the fully composed Observable
        // before the ProgressObserver subscribes.
        if(callback!=null){
            callback.onObservable(observable);
        }

        observable.subscribe(new ProgressObserver(request.getActivity(), request, callback));
    }

    private <T> ObservableTransformer<T, T> bindLifecycle(final Activity activity) {
        // Only RxAppCompatActivity exposes lifecycle events. Any other activity, or null, gets an
        // identity transformer, so the stream is not tied to that activity's lifecycle.
        if (activity instanceof RxAppCompatActivity) {
            return ((RxAppCompatActivity) activity).bindUntilEvent(ActivityEvent.DESTROY);
        }
        return observable -> observable;
    }

    public static OkHttpClient.Builder createHttpClientBuilder(boolean https) {
        final OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        // Connect, read and write timeouts are each 21000 ms, that is 21 seconds. The
        // ServerSetting interceptor is added here, ahead of any interceptor a caller adds to the
        // returned builder.
        okHttpClient
                .connectTimeout(21000L, TimeUnit.MILLISECONDS)
                .readTimeout(21000L, TimeUnit.MILLISECONDS)
                .writeTimeout(21000L, TimeUnit.MILLISECONDS)
                .addInterceptor(app.net.ServerSetting.interceptor());

        // When the flag is false, the builder keeps OkHttp's default hostname verifier.
        if(https){
            okHttpClient.hostnameVerifier(CertificateHostnameVerifier.getInstance().getHostnameVerifier());
        }

        return okHttpClient;
    }

    private HttpLoggingInterceptor createLogInterceptor() {
        // Level NONE makes this interceptor log nothing, even though it stays in the chain.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(level);
        return logInterceptor;
    }

}
