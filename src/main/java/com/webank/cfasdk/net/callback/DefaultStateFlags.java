/*
 * Holds a request's state in three flags. Enabled and retryable start true and can be set, while
 * finished starts false and nothing in this class assigns it again, so isFinished returns false
 * here.
 */
package com.webank.cfasdk.net.callback;

public class DefaultStateFlags implements StateFlags{

    private boolean finished = false;
    private boolean enabled = true;
    private boolean retryable = true;

    public DefaultStateFlags() {
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public boolean getRetryable() {
        return retryable;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled=enabled;
    }

    @Override
    public void setRetryable(boolean retryable) {
        this.retryable=retryable;
    }

}
