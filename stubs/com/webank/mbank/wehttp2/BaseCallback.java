/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2, not served): a callback that
 * ignores start and finish.
 */
package com.webank.mbank.wehttp2;

public abstract class BaseCallback<T> implements WeReq.Callback<T> {
    @Override
    public void onStart(WeReq req) {
    }

    @Override
    public void onFinish() {
    }
}
