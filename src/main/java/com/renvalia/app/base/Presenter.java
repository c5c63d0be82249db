/*
 * Contract for a presenter bound to a view of type V: attach, detach and a name.
 */
package com.renvalia.app.base;

/**
 * 公共接口
 */
public interface Presenter<V> {

    void attachView(V view);

    void detachView(V view);

    String getName();
}
