// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when the game calls an extension (keys ext, page, ...).
package com.fenmetix.libsupersdk.event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtendEvent {
    private final Map<String, String> data;

    public ExtendEvent(Map<String, String> data) {
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
