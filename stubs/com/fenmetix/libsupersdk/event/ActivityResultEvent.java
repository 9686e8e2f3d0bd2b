// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host from the game Activity's onActivityResult.
package com.fenmetix.libsupersdk.event;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultEvent {
    private final Map<String, String> data = new HashMap<>();
    private final Map<String, Object> objData = new HashMap<>();

    public ActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        data.put("request_code", String.valueOf(requestCode));
        data.put("result_code", String.valueOf(resultCode));
        objData.put("request_code", requestCode);
        objData.put("result_code", resultCode);
        objData.put("intent_data", intent);
    }

    /** "request_code" or "result_code" as text; "" when absent. */
    public String getData(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    /** "request_code", "result_code" (Integer) or "intent_data" (Intent, may be null). */
    public Object getObjData(String key) {
        return objData.get(key);
    }
}
