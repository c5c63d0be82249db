/*
 * Stand-in for the Umeng push SDK (a push service that can't be had here). It keeps what it is
 * given and reaches no server: registration fails honestly, the enable switch is kept locally, and
 * the message and click handlers work on a message that is delivered to them.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static boolean logEnabled;
    static String appKey;
    static String channel;
    static String pushSecret;
    static boolean initialized;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void init(Context context, String key, String channelName, int deviceType, String secret) {
        preInit(context, key, channelName);
        pushSecret = secret;
        initialized = true;
    }

    public static boolean isInit() {
        return initialized;
    }
}
