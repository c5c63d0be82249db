/*
 * Stand-in for a phone maker's push channel of the Umeng push SDK: no vendor push service can be
 * had here, so registering does nothing.
 */
package org.android.agoo.vivo;

import android.content.Context;

public final class VivoRegister {
    private VivoRegister() {
    }

    public static void register(Context context) {
    }
}
