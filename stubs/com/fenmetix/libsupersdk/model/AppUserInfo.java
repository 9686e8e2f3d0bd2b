// Stand-in for the SuperSDK host library (the maker's, served nowhere): the outcome of a user verify.
package com.fenmetix.libsupersdk.model;

public class AppUserInfo {
    private final boolean ok;
    private final int errorNo;
    private final String error;

    public AppUserInfo(UserInfo userInfo) {
        AResData res = userInfo == null ? new AResData() : userInfo.getResData();
        ok = "ok".equals(res.getStatus());
        int no = 0;
        try {
            String text = res.getData("errorNo");
            if (text != null) no = Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            // An unreadable number counts as no error number.
        }
        errorNo = no;
        String message = res.getData("error");
        error = message == null ? "" : message;
    }

    /** True when the server accepted the user. */
    public boolean isOk() {
        return ok;
    }

    /** The server's error number, 0 when it gave none (e.g. 2011, 2012: login again). */
    public int getErrorNo() {
        return errorNo;
    }

    /** The server's error text, "" when none. */
    public String getError() {
        return error;
    }
}
