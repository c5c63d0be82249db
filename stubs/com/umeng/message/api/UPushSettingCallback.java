/*
 * Stand-in for the Umeng push SDK (a push service that can't be had here). It keeps what it is
 * given and reaches no server: registration fails honestly, the enable switch is kept locally, and
 * the message and click handlers work on a message that is delivered to them.
 */
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
