/*
 * Stand-in for the Umeng push SDK (a push service that can't be had here). It keeps what it is
 * given and reaches no server: registration fails honestly, the enable switch is kept locally, and
 * the message and click handlers work on a message that is delivered to them.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

/** A push message: {"body": {"title", "text", "custom", "after_open"}, "extra": {...}}. */
public class UMessage {
    public String title;
    public String text;
    public String custom;
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body != null) {
            title = body.optString("title", null);
            text = body.optString("text", null);
            custom = body.optString("custom", null);
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
