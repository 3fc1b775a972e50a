/*
 * Wraps one Gson instance that maps JSON text onto a given class by field name.
 */
package com.freshchat.consumer.sdk.helpers;

import com.google.gson.Gson;

public class JsonParser {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
