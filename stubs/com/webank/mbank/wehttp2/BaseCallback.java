/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2): a callback whose start and
 * finish do nothing.
 */
package com.webank.mbank.wehttp2;

public abstract class BaseCallback<T> implements WeReq.Callback<T> {
    @Override
    public void onStart(WeReq request) {
    }

    @Override
    public void onFinish() {
    }
}
