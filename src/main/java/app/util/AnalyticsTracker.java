package app.util;

import android.content.Context;

import app.face.AnalyticsHolder;

import java.util.Properties;

/**
 * The record pages' and the audio encoder's analytics: events go to the one analytics service
 * (AnalyticsHolder.service).
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventId, String label, Properties properties) {
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(context, eventId, label, properties);
    }
}
