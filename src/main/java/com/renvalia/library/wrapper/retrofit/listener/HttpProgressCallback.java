package com.renvalia.library.wrapper.retrofit.listener;

/**
 * Result and progress of a download. Called on the main thread; total is -1 when unknown.
 */
public interface HttpProgressCallback extends HttpCallback {
    void progress(long current, long total, boolean done);
}
