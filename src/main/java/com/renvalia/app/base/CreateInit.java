/*
 * Three setup hooks that BaseFragment calls in the order views, data, listeners once its root view
 * exists.
 */
package com.renvalia.app.base;

/**
 * 界面构造器
 */
public interface CreateInit {

    void initViews();

    void initData();

    void initListeners();
}
