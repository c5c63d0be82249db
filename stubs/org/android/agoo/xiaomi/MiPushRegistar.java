/*
 * Stand-in for a phone maker's push channel of the Umeng push SDK: no vendor push service can be
 * had here, so registering does nothing.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {
    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
