// Stand-in for the SuperSDK host library (the maker's, served nowhere): a named plug-in call from the game, e.g. new PluginEvent(activity, "TrackPluginSubmit", params).
package com.fenmetix.libsupersdk.event;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PluginEvent {
    private final Context context;
    private final String type;
    private final Map<String, String> params;

    public PluginEvent(Context context, String type, Map<String, String> params) {
        this.context = context;
        this.type = type == null ? "" : type;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public Context getContext() {
        return context;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    /** The value of one parameter, "" when absent. */
    public String getParams(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
