/*
 * Keeps one application-wide Context in a static field; getAppContext returns null until
 * setAppContext has been called.
 */
package com.renvalia.library.wrapper.retrofit;

import android.content.Context;

/**
 * Retrofit一些配置静态类
 */
public class MSStaticWrapper {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        MSStaticWrapper.appContext = appContext;
    }

}
