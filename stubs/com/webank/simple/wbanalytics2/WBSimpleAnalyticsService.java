/*
 * Stand-in for the maker's analytics library (com.webank.simple.wbanalytics2, not served): keeps
 * the events it is given in memory and logs them; it reaches no server.
 */
package com.webank.simple.wbanalytics2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class WBSimpleAnalyticsService {
    /** Recorded events: id, label. */
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<>());
    private String appId;

    public void init(String appId, String url) {
        this.appId = appId;
    }

    public void trackCustomKVEvent(Context context, String eventId, String label, Properties properties) {
        events.add(new String[]{eventId, label});
        Log.i("WBAnalytics", appId + " event " + eventId + ": " + label + (properties == null ? "" : " " + properties));
    }
}
