package app.face;

import android.content.Context;

import com.webank.simple.wbanalytics2.WBSimpleAnalyticsService;

import java.util.Properties;

/**
 * The static block runs on first access to the class, so service is created and initialised before
 * getInstance or any use of service.
 */
public class AnalyticsHolder {

    public static WBSimpleAnalyticsService service;

    public static volatile AnalyticsHolder instance = null;

    /**
     * 获取分析sdk实例单例
     */
    public static AnalyticsHolder getInstance() {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (AnalyticsHolder.class){
                if (instance == null) {
                    instance = new AnalyticsHolder();
                }
            }
        }
        return instance;
    }

    static {
        service = new WBSimpleAnalyticsService();
        /**
         * 初始化 WBAnalytics SDK
         */
        service.init("YOUR_APP_ID","https://tracev6.example/rcrm-codcs/mob-data-collect");
    }

    /** Records one event (id, label, properties) through the analytics service. */
    public void trackEvent(Context context, String eventId, String label, Properties properties) {
        service.trackCustomKVEvent(context, eventId, label, properties);
    }


}
//end of class
