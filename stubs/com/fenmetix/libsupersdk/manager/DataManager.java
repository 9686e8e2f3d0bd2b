// Stand-in for the SuperSDK host library (the maker's, served nowhere): the host's settings, set by the host at start.
package com.fenmetix.libsupersdk.manager;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    private volatile String appId;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /** The SuperSDK app id, "" until the host sets it. */
    public String getAppId() {
        return appId == null ? "" : appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
