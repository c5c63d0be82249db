package com.renvalia.library.wrapper.retrofit.listener;

import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;

/**
 * Result of a request whose answer is read as text. Called on the main thread.
 */
public interface HttpCallback {
    void onSuccess(MSBaseResponse response, String result);

    void onException(Throwable e);
}
