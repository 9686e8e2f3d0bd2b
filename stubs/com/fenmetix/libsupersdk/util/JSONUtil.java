// Stand-in for the SuperSDK host library (the maker's, served nowhere): JSON <-> string maps with org.json.
package com.fenmetix.libsupersdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JSONUtil {

    private JSONUtil() {
    }

    /** The object's top-level entries, each value as text. */
    public static Map<String, String> getMapFromJSONObj(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** The map as a JSON object string, e.g. {"a":"1"}. */
    public static String mapToJsonStr(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    LogUtil.e("mapToJsonStr: " + e.getMessage());
                }
            }
        }
        return json.toString();
    }
}
