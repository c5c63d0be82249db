/*
 * Holds the token, base URL, session id and user id in static fields, so one value is shared by
 * every subclass instance across the process; each stays null until its setter runs, and the last
 * setter call wins.
 */
package velnedex.data;

import com.webank.normal.net.BaseParam;

public abstract class ModelConfig extends BaseParam {

    private static String token;
    private static String baseUrl;
    private static String sessionId;
    private static String userId;

    public static String getToken() {
        return token;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        ModelConfig.baseUrl = baseUrl;
    }

    public static void setToken(String token) {
        ModelConfig.token = token;
    }

    public static void setSessionId(String sessionId) {
        ModelConfig.sessionId = sessionId;
    }

    public static void setUserId(String userId) {
        ModelConfig.userId = userId;
    }
}
