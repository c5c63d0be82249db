/*
 * Serializes objects with Gson and merges two JSON object strings shallowly, writing the source's
 * top-level keys over the target's.
 */
package com.webank.cfasdk.utils;

import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
  public static <T> String toJson(T data) {
    if (data == null) {
      return "";
    }

    Gson gson = new Gson();
    return gson.toJson(data);
  }

  /**
   * If either side is null or empty, the other is returned unchanged; otherwise both must parse as
   * objects or a JSONException is thrown. Nested objects are replaced, not merged: target
   * {"a":1,"b":{"x":1}} with source {"b":{"y":2}} gives {"a":1,"b":{"y":2}}.
   */
  public static String mergeJson(String targetJson, String sourceJson) throws JSONException {
    if (sourceJson == null || sourceJson.isEmpty()) {
      return targetJson;
    }

    if (targetJson == null || targetJson.isEmpty()) {
      return sourceJson;
    }

    JSONObject targetObj = new JSONObject(targetJson);
    JSONObject sourceObj = new JSONObject(sourceJson);
    targetObj = mergeJsonObjects(targetObj, sourceObj);
    return targetObj.toString();
  }

  private static JSONObject mergeJsonObjects(JSONObject target, JSONObject source) throws JSONException {
    Iterator<String> iterator = source.keys();

    while (iterator.hasNext()) {
      String key = iterator.next();
      // Values are copied as they are, so numbers, booleans and nested objects from source keep
      // their types in the result.
      Object value = source.get(key);
      target.put(key, value);
    }

    return target;
  }
}
