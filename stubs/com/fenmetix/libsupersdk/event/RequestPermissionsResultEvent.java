// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host from the game Activity's onRequestPermissionsResult.
package com.fenmetix.libsupersdk.event;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RequestPermissionsResultEvent {
    private final Map<String, String> data = new HashMap<>();
    private final Map<String, Object> objData = new HashMap<>();

    public RequestPermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        String[] perms = permissions == null ? new String[0] : permissions.clone();
        int[] results = grantResults == null ? new int[0] : grantResults.clone();
        data.put("request_code", String.valueOf(requestCode));
        data.put("permissions", TextUtils.join(",", perms));
        data.put("grant_results", Arrays.toString(results));
        objData.put("request_code", requestCode);
        objData.put("permissions", perms);
        objData.put("grant_results", results);
    }

    /** "request_code", "permissions" (comma list) or "grant_results" as text; "" when absent. */
    public String getData(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    /** "request_code" (Integer), "permissions" (String[]) or "grant_results" (int[]). */
    public Object getObjData(String key) {
        return objData.get(key);
    }
}
