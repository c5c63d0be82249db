/*
 * Stand-in for the Umeng push SDK (a push service that can't be had here). It keeps what it is
 * given and reaches no server: registration fails honestly, the enable switch is kept locally, and
 * the message and click handlers work on a message that is delivered to them.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    static final String CHANNEL = "push";

    /** Shows the message as a notification. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(context, msg);
        if (manager != null && notification != null) {
            manager.notify((int) System.currentTimeMillis(), notification);
        }
    }

    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true)
                .build();
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
