package velnedex.data;

import java.util.Map;

/**
 * Every method is a no-op, so events, parameter maps and errors are discarded.
 */
public class EventReporter {
    public void reportEvent(String eventName) {
    }

    public void reportParams(Map map) {
    }

    public void reportError(String message) {
    }
}
