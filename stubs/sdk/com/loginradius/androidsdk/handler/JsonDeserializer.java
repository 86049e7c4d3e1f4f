// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.handler;

import com.google.gson.Gson;

public class JsonDeserializer {

    public static <T> T deserializeJson(String json, Class<T> type) {
        T value = new Gson().fromJson(json, type);
        if (value == null)
            throw new IllegalArgumentException("No JSON to read");
        return value;
    }
}
