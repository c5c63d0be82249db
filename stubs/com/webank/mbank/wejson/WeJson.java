/*
 * Stand-in for the maker's JSON library (com.webank.mbank.wejson.WeJson): hands on to Gson; keys are
 * the Java field names.
 */
package com.webank.mbank.wejson;

import com.google.gson.Gson;

public class WeJson {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
