/*
 * Stand-in for the UnionPay payment plugin (a payment service that can't be had here): it answers
 * unpaid, reporting that no pay plugin is installed, and starts nothing.
 */
package com.unionpay;

import android.content.Context;

public final class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
