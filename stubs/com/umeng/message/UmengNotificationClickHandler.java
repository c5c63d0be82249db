/*
 * Stand-in for the Umeng push SDK (a push service that can't be had here). It keeps what it is
 * given and reaches no server: registration fails honestly, the enable switch is kept locally, and
 * the message and click handlers work on a message that is delivered to them.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void openActivity(Context context, UMessage msg) {
        launchApp(context, msg);
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void dismissNotification(Context context, UMessage msg) {
    }
}
