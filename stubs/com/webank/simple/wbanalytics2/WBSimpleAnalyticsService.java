/*
 * Stand-in for the maker's analytics library (com.webank.simple.wbanalytics2): the collector host
 * can't be had, so events are kept locally (the latest ones in memory, and the log) and nothing
 * is sent. While a started session has the service turned off, events are dropped.
 */
package com.webank.simple.wbanalytics2;

import android.content.Context;

import com.webank.normal.tools.WLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class WBSimpleAnalyticsService {
    private static final int KEPT = 200;

    /** One recorded event. */
    public static final class Event {
        public final String kind;
        public final String id;
        public final String label;
        public final Map<String, String> fields;
        public final Properties properties;

        Event(String kind, String id, String label, Map<String, String> fields, Properties properties) {
            this.kind = kind;
            this.id = id;
            this.label = label;
            this.fields = fields;
            this.properties = properties;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private WBSimpleStartParam session;

    public synchronized void init(String appId, String url) {
        fields.put("appId", appId);
        fields.put("collector", url);
    }

    public synchronized void startStatService(Context context, WBSimpleStartParam param) {
        session = param;
        fields.put("appId", param.appId);
        fields.put("openId", param.openId);
        fields.put("subAppId", param.subAppId);
        fields.put("ecifNo", param.ecifNo);
        fields.put("appVersion", param.appVersion);
    }

    public synchronized void updateFieldValue(String name, String value) {
        fields.put(name, value);
    }

    public void trackCustomKVEvent(Context context, String id, String label, Properties properties) {
        record("custom", id, label, properties);
    }

    public void trackIMSWarnVEvent(Context context, String id, String label, Properties properties) {
        record("warn", id, label, properties);
    }

    /** The events kept so far, oldest first. */
    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String kind, String id, String label, Properties properties) {
        if (session != null && !session.enableWAService) {
            return;
        }
        if (events.size() == KEPT) {
            events.remove(0);
        }
        events.add(new Event(kind, id, label, new LinkedHashMap<>(fields), properties));
        if (session == null || session.logEnable) {
            WLogger.d("WBSimpleAnalytics", kind + " " + id + " " + label + " " + properties);
        }
    }
}
