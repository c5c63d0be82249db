/*
 * Caches the result of create() on the first get() while holding a lock, so concurrent callers
 * share one value; if create() returns null, it is called again on the next get().
 */
package com.webank.cfasdk.base;

public abstract class Singleton<T> {

    private T value;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (value == null) {
                value = create();
            }
            return value;
        }
    }
}
