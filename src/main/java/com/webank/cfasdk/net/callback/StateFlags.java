/*
 * Contract for setting and reading a request's enabled and retryable flags, and for asking whether
 * it has finished.
 */
package com.webank.cfasdk.net.callback;

public interface StateFlags {

    void setEnabled(boolean enabled);

    boolean getEnabled();

    void setRetryable(boolean retryable);

    boolean getRetryable();

    boolean isFinished();

}
