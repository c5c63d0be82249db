/*
 * Registers a receiver for the system close-dialogs broadcast and turns its reason extra into
 * calls on one callback. setHomeKeyListener must come first, since it creates the receiver;
 * startWatch and stopWatch do nothing without one. The watching flag keeps registration and
 * unregistration paired, so repeated start or stop calls are ignored.
 */
package app.face.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the home key (the system's close-dialogs broadcast): reason "homekey" calls
 * onHomePressed, "recentapps" onHomeLongPressed. Used by the face pages and the record page.
 */
public class HomeKeyWatcher {
    public interface HomeKeyCallback {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    public HomeKeyCallback homeKeyCallback;
    public HomeKeyReceiver homeKeyReceiver;
    private boolean watching;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setHomeKeyListener(HomeKeyCallback callback) {
        homeKeyCallback = callback;
        homeKeyReceiver = new HomeKeyReceiver();
    }

    public void startWatch() {
        if (homeKeyReceiver != null && !watching) {
            context.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        // Only unregisters what startWatch registered, as unregisterReceiver throws for a receiver
        // that is not registered.
        if (homeKeyReceiver != null && watching) {
            context.unregisterReceiver(homeKeyReceiver);
            watching = false;
        }
    }

    public class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts without a reason, or arriving before a callback is set, are ignored; any
            // other reason falls through both branches below.
            if (homeKeyCallback == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                homeKeyCallback.onHomePressed();
            } else if (reason.equals("recentapps")) {
                homeKeyCallback.onHomeLongPressed();
            }
        }
    }
}
