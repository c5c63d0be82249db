package com.webank.cfasdk.base;

import android.content.Context;

/**
 * Process-wide start of the SDK (called by LogUtil.init): keeps the application context. Runs
 * once.
 */
public class SdkBootstrap {
    private static final Singleton<SdkBootstrap> INSTANCE = new Singleton<SdkBootstrap>() {
        @Override
        protected SdkBootstrap create() {
            return new SdkBootstrap();
        }
    };

    private Context context;

    public static SdkBootstrap getInstance() {
        return INSTANCE.get();
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }
}
