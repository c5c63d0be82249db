/*
 * Stand-in for a phone maker's push channel of the Umeng push SDK: no vendor push service can be
 * had here, so registering does nothing.
 */
package org.android.agoo.oppo;

import android.content.Context;

public final class OppoRegister {
    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
    }
}
