/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2, not served), on okhttp 3: a
 * request and its callback.
 */
package com.webank.mbank.wehttp2;

import java.io.IOException;

public interface WeReq {
    enum ErrType {
        /** No answer: connection or I/O failure. */
        NETWORK,
        /** An answer with a status other than 2xx. */
        HTTP,
        /** An answer that could not be read as the expected type. */
        SERVER,
        /** The request could not be built. */
        LOCAL
    }

    interface Callback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T result);

        void onFailed(WeReq req, ErrType type, int code, String msg, IOException e);

        void onFinish();
    }
}
