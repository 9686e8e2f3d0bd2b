// Stand-in for the SuperSDK host library (the maker's, served nowhere): a result from the SuperSDK server or a plug-in.
package com.fenmetix.libsupersdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A status ("ok" / "fail"), data values and extra values. Plug-ins subclass it. */
public class AResData {
    private String status;
    private final Map<String, String> data = new LinkedHashMap<>();
    private final Map<String, String> extra = new LinkedHashMap<>();

    public AResData() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(String key, String value) {
        data.put(key, value);
    }

    /** The data value, null when absent. */
    public String getData(String key) {
        return data.get(key);
    }

    public void setExtra(String key, String value) {
        extra.put(key, value);
    }

    /** The extra value, null when absent. */
    public String getExtra(String key) {
        return extra.get(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", data=" + data + ", extra=" + extra + "}";
    }
}
