/*
 * Pairs a download's URL and callback with the Disposable that HttpController stores on subscribe;
 * cancelRequest disposes it, drops the URL's entry and reports cancellation to the callback.
 */
package com.renvalia.library.wrapper.retrofit.model;

import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;

import io.reactivex.disposables.Disposable;

/**
 * Handle of a running download, given back to HttpController.cancelRequest.
 */
public class HttpTracker {
    public final String url;
    public final HttpCallback callback;
    public Disposable disposable;

    public HttpTracker(String url, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }
}
