// Stand-in for the SuperSDK host library (the maker's, served nowhere): key values shared between plug-ins and host, in memory.
package com.fenmetix.libsupersdk.util;

import java.util.HashMap;
import java.util.Map;

public class DataHelper {
    private static final DataHelper INSTANCE = new DataHelper();

    private final Map<String, String> values = new HashMap<>();

    private DataHelper() {
    }

    public static DataHelper instance() {
        return INSTANCE;
    }

    /** Stores value under key; a null value removes the key. */
    public synchronized void setKeyData(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
