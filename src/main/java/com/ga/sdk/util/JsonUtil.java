package com.ga.sdk.util;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {

    /**
     * Each entry becomes a string member of one JSON object.
     */
    public static String mapToJsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

}
