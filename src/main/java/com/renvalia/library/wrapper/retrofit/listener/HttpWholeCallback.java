package com.renvalia.library.wrapper.retrofit.listener;

import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Result of a request whose whole answer (headers too) is wanted. Called on the main thread.
 * It is an {@link HttpCallback} too, so it can be given where the text answer is delivered.
 */
public interface HttpWholeCallback extends HttpCallback {
    void onSuccess(Response<ResponseBody> response);

    @Override
    default void onSuccess(MSBaseResponse response, String result) {
    }
}
