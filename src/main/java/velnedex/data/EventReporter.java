package velnedex.data;

import java.util.Map;

/**
 * An error of the record SDK: its code (event), message (error) and the server's answer (params).
 */
public class EventReporter {
    private String eventName;
    private Map params;
    private String message;

    public void reportEvent(String eventName) {
        this.eventName = eventName;
    }

    public void reportParams(Map map) {
        this.params = map;
    }

    public void reportError(String message) {
        this.message = message;
    }

    public String getEvent() {
        return eventName;
    }

    public Map getParams() {
        return params;
    }

    public String getError() {
        return message;
    }
}
