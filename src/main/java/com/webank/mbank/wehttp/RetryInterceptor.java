/*
 * OkHttp interceptor that re-sends the same request while a retry strategy judges the response a
 * failure, up to a set number of extra attempts. A configured RetryStrategy is consulted when
 * present; otherwise any non-2xx response is retried.
 */
package com.webank.mbank.wehttp;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {

    public static final RetryStrategy DEFAULT_STRATEGY = new RetryStrategy() {
        @Override
        public boolean needRetry(Request request, Response response, int retryCount) {
            return !response.isSuccessful();
        }
    };

    public interface RetryStrategy {
        boolean needRetry(Request request, Response response, int retryCount);
    }

    /**
     * Number of extra attempts beyond the first; the constructor always overwrites this default of
     * 3.
     */
    private int maxRetryCount = 3;

    private RetryStrategy retryStrategy;

    public RetryInterceptor(int maxRetryCount, RetryStrategy retryStrategy) {
        this.maxRetryCount = maxRetryCount;
        this.retryStrategy = retryStrategy;
    }

    /**
     * A null strategy falls back to DEFAULT_STRATEGY, so setRetryStrategy(null) restores
     * retry-on-non-2xx.
     */
    private boolean shouldRetry(Request request, Response response, int retryCount) {
        if (retryStrategy != null) {
            return retryStrategy.needRetry(request, response, retryCount);
        }
        return DEFAULT_STRATEGY.needRetry(request, response, retryCount);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // An IOException from proceed is not caught, so connection failures propagate without any
        // retry.
        Response response = chain.proceed(request);

        int count = 0;
        // The strategy is asked before the limit check. With maxRetryCount 3 and a server that
        // keeps failing, the request goes out 4 times and the last failed response is returned,
        // not an exception.
        while (shouldRetry(request, response, count) && count < maxRetryCount) {
            ++count;
            // okhttp makes no new request while the previous answer is open
            response.close();
            response = chain.proceed(request);
        }

        return response;
    }

    public RetryInterceptor setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    public RetryInterceptor setRetryStrategy(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
        return this;
    }
}
