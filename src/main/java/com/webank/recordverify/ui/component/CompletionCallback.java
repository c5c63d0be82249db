/*
 * Declares a single no-argument hook, onComplete, for signalling that some work has finished.
 */
package com.webank.recordverify.ui.component;

public interface CompletionCallback {

    void onComplete();
}
