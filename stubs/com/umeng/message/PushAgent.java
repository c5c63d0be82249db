/*
 * Stand-in for the Umeng push SDK (a push service that can't be had here). It keeps what it is
 * given and reaches no server: registration fails honestly, the enable switch is kept locally, and
 * the message and click handlers work on a message that is delivered to them.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;

public class PushAgent {
    private static PushAgent instance;
    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String resourcePackageName;
    private int notificationPlaySound;
    private boolean packageListenerEnable;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setResourcePackageName(String name) {
        resourcePackageName = name;
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setPackageListenerEnable(boolean enable) {
        packageListenerEnable = enable;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    /** No push server can be reached here: registration fails, no token is made up. */
    public void register(final UPushRegisterCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "push server unreachable");
            }
        });
    }

    public void enable(UPushSettingCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(UPushSettingCallback callback) {
        setEnabled(false, callback);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }

    private void setEnabled(boolean enabled, final UPushSettingCallback callback) {
        prefs.edit().putBoolean("enabled", enabled).apply();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
