/*
 * Maps a Throwable from a network call to an ApiException with a fixed code. Connection and
 * unknown-host failures give FE5001, socket timeouts give FE5002, and anything else, including
 * null, gives FE5000.
 */
package com.webank.cfasdk.net.error;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorMapper {

    public static ApiException toApiException(Throwable throwable){
        ApiException apiException;
        // Only the thrown object itself is tested, not its cause, so a wrapped ConnectException
        // falls through to FE5000.
        if (throwable instanceof ConnectException
                || throwable instanceof UnknownHostException) {
            apiException = new ApiException("FE5001", "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");

            // HTTP读/写操作超时时，抛SocketTimeoutException异常
        } else if (throwable instanceof SocketTimeoutException) {
            apiException = new ApiException("FE5002", "\u7f51\u7edc\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
        } else {
            apiException = new ApiException("FE5000", "\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
        }

        return apiException;

    }
}
