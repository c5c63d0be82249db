/*
 * Pretty-prints JSON text for logs, optionally shortening every long string value at any depth.
 * toPrettyJson parses the text, then the two mask methods walk arrays and objects recursively,
 * replacing strings in place through truncateValue.
 */
package com.webank.mbank.wehttp;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeLogUtils {


    /**
     * Strings no longer than count are returned unchanged.
     */
    private static Object truncateValue(String value, int count) {
        if (value.length() > count) {
            int l = count / 2;
            String m = ".....";
            String x = "omitted.........";
            // Keeps count/2 characters at each end and states how many were dropped. With count 10
            // and a 25-character value, l is 5, giving the first 5 characters, '.....', 15,
            // 'omitted.........', then the last 5. An odd count keeps only count-1 characters.
            return value.substring(0, l) + m + (value.length() - l-l) + x + value.substring(value.length() -l);
        }
        return value;
    }

    private static void maskArrayValues(JSONArray array, int count) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            // Numbers, booleans and JSON nulls are left as they are; only strings are shortened.
            if (value instanceof String) {
                array.put(i, truncateValue((String) value, count));
            } else if (value instanceof JSONArray) {
                maskArrayValues((JSONArray) value, count);
            } else if (value instanceof JSONObject) {
                maskObjectValues((JSONObject) value, count);
            }
        }
    }

    private static void maskObjectValues(JSONObject object, int count) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value instanceof String) {
                object.put(key, truncateValue((String) value, count));
            } else if (value instanceof JSONArray) {
                maskArrayValues((JSONArray) value, count);
            } else if (value instanceof JSONObject) {
                maskObjectValues((JSONObject) value, count);
            }
        }
    }

    public static String toPrettyJson(String json, boolean mask, int count) throws JSONException {
        String trim = json.trim();

        // The first character chooses array or object parsing, and malformed text surfaces as
        // JSONException to the caller.
        if (trim.startsWith("[")) {
            JSONArray array = new JSONArray(trim);
            if (mask) {
                maskArrayValues(array, count);
            }
            // Indents by 4 spaces per nesting level.
            return array.toString(4);
        }

        if (trim.startsWith("{")) {
            JSONObject object = new JSONObject(trim);
            if (mask) {
                maskObjectValues(object, count);
            }
            return object.toString(4);
        }

        // Text that is neither an array nor an object is returned trimmed but otherwise untouched.
        return trim;

    }

}
