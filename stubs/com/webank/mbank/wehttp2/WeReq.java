/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2, on okhttp 3.14.9): a request
 * and its callback. Callbacks run on the main thread in the order onStart, onSuccess or onFailed,
 * onFinish.
 */
package com.webank.mbank.wehttp2;

import java.io.IOException;

public interface WeReq {
    enum ErrType {
        /** no answer: the connection failed */
        NETWORK,
        /** an answer with a status outside 200..299 */
        HTTP,
        /** the request could not be built or the answer not read */
        LOCAL
    }

    interface Callback<T> {
        void onStart(WeReq request);

        void onSuccess(WeReq request, T result);

        void onFailed(WeReq request, ErrType type, int code, String msg, IOException e);

        void onFinish();
    }
}
