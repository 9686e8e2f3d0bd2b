// Stand-in for the SuperSDK host library (the maker's, served nowhere): what failed, the first argument of ErrorInfo.
package com.fenmetix.libsupersdk.constants;

public final class ErrorAction {
    public static final int SDK_INIT_FAILED = 1;
    public static final int SDK_LOGIN_FAILED = 2;
    public static final int GET_ORDERID_ERROR = 3;
    public static final int SDK_PAY_FAIL = 4;

    private ErrorAction() {
    }
}
