// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when the game submits role data (keys ext, roleId, roleName, ...).
package com.fenmetix.libsupersdk.event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SubmitDataEvent {
    private final Map<String, String> data;

    public SubmitDataEvent(Map<String, String> data) {
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
