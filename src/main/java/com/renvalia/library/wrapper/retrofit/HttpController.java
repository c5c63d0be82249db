/*
 * The single enum instance wraps a lazily built Retrofit service whose calls are RxJava
 * Observables, run on the io scheduler and delivered on the main thread. Text requests read the
 * body as a string for HttpCallback; whole requests buffer the body so HttpWholeCallback gets the
 * Response with its headers; downloads resume with a Range header, stream to disk with progress
 * and are kept by URL in a map until they succeed, fail or are cancelled. Retrofit HttpExceptions
 * reach the callbacks as MSHttpException carrying the status code.
 */
package com.renvalia.library.wrapper.retrofit;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.renvalia.library.wrapper.retrofit.core.HttpService;
import com.renvalia.library.wrapper.retrofit.core.MSHttpException;
import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpWholeCallback;
import com.renvalia.library.wrapper.retrofit.model.HttpTracker;
import com.renvalia.library.wrapper.retrofit.model.MSResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.net.ServerSetting;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The app's HTTP entry: requests through {@link HttpService}, answers delivered on the main thread.
 */
public enum HttpController {
    /**
     * Enum singleton: one instance per process, created on first use.
     */
    INSTANCE;

    /**
     * Media type of every JSON request body sent here.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Null until service() first builds it.
     */
    private HttpService service;
    /**
     * Running downloads keyed by URL; an entry is added when a download starts and removed on
     * success, error or cancel.
     */
    private final Map<String, HttpTracker> downloads = new ConcurrentHashMap<>();

    /**
     * Downloads are saved under this context's external files folder, so it has to be set before
     * downloadFileByRange.
     */
    public void setAppContext(Context context) {
        MSStaticWrapper.setAppContext(context);
    }

    /**
     * Synchronized, so callers on two threads at once still build only one client and service.
     */
    private synchronized HttpService service() {
        if (service == null) {
            // Every request passes through the ServerSetting interceptor, with a 15 s connect and
            // 30 s read timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(ServerSetting.interceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // The call adapter makes each service method return an RxJava 2 Observable.
            service = new Retrofit.Builder()
                    .baseUrl("https://www.mall.example/") // every call names its own absolute @Url
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(HttpService.class);
        }
        return service;
    }

    public void get(String url, Map<String, String> params, HttpCallback callback) {
        text(service().get(url, params, null), callback);
    }

    public void getWithToken(String url, String token, Map<String, String> params, HttpCallback callback) {
        text(service().getJsonWithToken(url, token, params, null), callback);
    }

    public void getWholeResponse(String url, Map<String, String> params, HttpWholeCallback callback) {
        whole(service().getWholeResponse(url, params, null), callback);
    }

    public void doPost(String url, String json, HttpCallback callback) {
        text(service().postJson(url, RequestBody.create(JSON, json)), callback);
    }

    public void doPostWithToken(String url, String token, String json, HttpCallback callback) {
        text(service().postJsonWithToken(url, token, null, RequestBody.create(JSON, json)), callback);
    }

    public void doPostPwd(String url, String json, String token, String sign, HttpWholeCallback callback) {
        whole(service().postLoginJson(url, token, RequestBody.create(JSON, json), sign), callback);
    }

    public void doLoginWithTokenPost(String url, String json, String token, HttpWholeCallback callback) {
        // Same login call as doPostPwd, without a sign.
        whole(service().postLoginJson(url, token, RequestBody.create(JSON, json), null), callback);
    }

    /**
     * Downloads url into the app's download folder, resuming a partial file of the same name.
     */
    public HttpTracker downloadFileByRange(String url, HttpProgressCallback callback) {
        HttpTracker tracker = new HttpTracker(url, callback);
        File dir = MSStaticWrapper.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file takes the URL's last path segment as its name, or "download" when the URL has
        // none.
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, name == null ? "download" : name);
        // Bytes already on disk, 0 when there is no file; with 40,000 kept the header asks for
        // "bytes=40000-".
        long already = file.length();
        Observable<String> saved = service().downloadFileWithRange(url, "bytes=" + already + "-")
                .map(response -> {
                    // Non-2xx answers become HttpException so that the 416 case below and
                    // httpError can see the status code.
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    // a server that ignores the range answers 200 with the whole file, which replaces the partial one
                    return save(response.body(), file, response.code() == 206 ? already : 0, callback);
                })
                .onErrorResumeNext(e -> e instanceof HttpException && ((HttpException) e).code() == 416
                        ? Observable.just(file.getAbsolutePath()) // the file is already complete
                        : Observable.error(e));
        // Registered before subscribing, so checkIsDoing is true from here on; a second download
        // of the same URL replaces the tracker.
        downloads.put(url, tracker);
        // deliver stores the subscription in the tracker, which cancelRequest needs in order to
        // stop it.
        deliver(saved, tracker, path -> {
            downloads.remove(url);
            callback.onSuccess(new MSResponse<>(path), url);
        }, e -> {
            downloads.remove(url);
            callback.onException(e);
        });
        return tracker;
    }

    public void cancelRequest(HttpTracker tracker) {
        // Disposing stops the stream, so neither of deliver's handlers runs; that is why the entry
        // is removed and the cancellation reported here. A second cancel finds the disposable
        // disposed and does nothing.
        if (tracker.disposable != null && !tracker.disposable.isDisposed()) {
            tracker.disposable.dispose();
            downloads.remove(tracker.url);
            tracker.callback.onException(new MSHttpException(MSHttpException.CANCELLED, "download cancelled"));
        }
    }

    public boolean checkIsDoing(String url) {
        // True from the start of a download until it succeeds, fails or is cancelled.
        return downloads.containsKey(url);
    }

    private static String save(ResponseBody body, File file, long already, HttpProgressCallback callback) throws Exception {
        // Creates the download folder if it is missing.
        file.getParentFile().mkdirs();
        long length = body.contentLength();
        // Total is -1 when the server sends no length; otherwise bytes kept plus bytes sent, so
        // 40,000 kept and 60,000 sent gives 100,000.
        long total = length < 0 ? -1 : already + length;
        long current = already;
        // Appends only when resuming from a non-zero offset; from 0 the file is truncated, so a
        // full answer overwrites the partial file.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, already > 0)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                // An effectively final copy for the lambda, so each posted update carries its own
                // count.
                long now = current;
                // One progress update is posted to the main thread per chunk of up to 8 KB.
                AndroidSchedulers.mainThread().scheduleDirect(() -> callback.progress(now, total, false));
            }
        }
        long done = current;
        // Posted after the stream is closed and after every chunk's update, so the update with
        // done set to true arrives last.
        AndroidSchedulers.mainThread().scheduleDirect(() -> callback.progress(done, total, true));
        return file.getAbsolutePath();
    }

    private void text(Observable<ResponseBody> call, HttpCallback callback) {
        // The whole body is read as a string on the io thread; the text reaches the callback both
        // wrapped in MSResponse and as a plain string.
        deliver(call.map(ResponseBody::string), null, text -> callback.onSuccess(new MSResponse<>(text), text), callback::onException);
    }

    private void whole(Observable<Response<ResponseBody>> call, HttpWholeCallback callback) {
        Observable<Response<ResponseBody>> read = call.map(response -> {
            if (!response.isSuccessful()) {
                // Non-2xx answers fail here with the status code and reason, so the callback only
                // ever gets successful responses.
                throw new MSHttpException(response.code(), response.message());
            }
            ResponseBody body = response.body();
            // read here, off the main thread, so that the callback can take the text at once
            ResponseBody buffered = ResponseBody.create(body.contentType(), body.bytes());
            // Rebuilding from the raw response keeps the original status and headers with the
            // buffered body.
            return Response.success(buffered, response.raw());
        });
        deliver(read, null, callback::onSuccess, callback::onException);
    }

    /** Runs call on the io scheduler and hands its answer or error on, on the main thread. */
    private static <T> void deliver(Observable<T> call, HttpTracker tracker, Consumer<T> success, Consumer<Throwable> failure) {
        // Subscribing on io runs the network call and the map steps off the main thread; observing
        // on the main thread runs the callbacks there.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (tracker != null) {
                            // Kept so that cancelRequest can dispose the download.
                            tracker.disposable = d;
                        }
                    }

                    @Override
                    public void onNext(T answer) {
                        success.accept(answer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error is passed through httpError before it reaches the failure
                        // handler.
                        failure.accept(httpError(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static Throwable httpError(Throwable e) {
        // A Retrofit HttpException becomes MSHttpException with the same code and message; any
        // other error is passed on unchanged.
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            return new MSHttpException(http.code(), http.message());
        }
        return e;
    }
}
