// Stand-in for the SuperSDK host library (the maker's, served nowhere): the user of a verify answer.
package com.fenmetix.libsupersdk.model;

public class UserInfo {
    private final AResData resData;

    /** @param resData the verify answer; null reads as a failed answer */
    public UserInfo(AResData resData) {
        this.resData = resData == null ? new AResData() : resData;
    }

    /** The verify answer this user was read from, with its extra values (e.g. oauth_type). */
    public AResData getResData() {
        return resData;
    }

    /** The SuperSDK user id, "" when the answer has none. */
    public String getSuperSDKUid() {
        return valueOf("superSDKUid");
    }

    public String getOpenId() {
        return valueOf("openId");
    }

    public String getToken() {
        return valueOf("token");
    }

    private String valueOf(String key) {
        String value = resData.getData(key);
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return "UserInfo{" + resData + "}";
    }
}
