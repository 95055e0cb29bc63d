/*
 * Parses a JSON string, returning null instead of throwing when parsing fails, so callers must
 * null-check the result.
 */
package com.almetra.unity;

import org.json.JSONObject;

public class JSONObjectHelper {

    public static JSONObject create(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
