/*
 * Stand-in for the freight location-reporting SDK (a reporting service that can't be had here):
 * it keeps what it is given and reaches no server.
 */
package com.hdgq.locationlib;

import android.app.Application;
import android.content.Context;

public final class LocationOpenApi {
    private static Context context;

    private LocationOpenApi() {
    }

    public static void init(Application application) {
        context = application;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
