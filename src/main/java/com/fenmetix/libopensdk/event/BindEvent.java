package com.fenmetix.libopensdk.event;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of binding a third-party account from the user center.
 */
public class BindEvent {
    private final Map<String, String> data = new HashMap<>();

    public void setData(String key, String value) {
        data.put(key, value);
    }

    /**
     * An absent key gives "".
     */
    public String getData(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }
}
