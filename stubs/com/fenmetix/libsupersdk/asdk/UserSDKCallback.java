// Stand-in for the SuperSDK host library (the maker's, served nowhere): hands init, login, logout and extension results to the game.
package com.fenmetix.libsupersdk.asdk;

import android.util.Log;

import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.UserInfo;

/** Each result is logged and handed to the listener the host set, with the method's name. */
public class UserSDKCallback {

    /** Gets every result: method is the name of the call below, data its argument (null for none). */
    public interface Listener {
        void onResult(String method, Object data);
    }

    private static final UserSDKCallback INSTANCE = new UserSDKCallback();

    private volatile Listener listener;

    private UserSDKCallback() {
    }

    public static UserSDKCallback getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void initSuccess() {
        report("initSuccess", null);
    }

    public void initFail(ErrorInfo error) {
        report("initFail", error);
    }

    public void loginSuccess(UserInfo user) {
        report("loginSuccess", user);
    }

    public void loginFail(ErrorInfo error) {
        report("loginFail", error);
    }

    public void loginCancel() {
        report("loginCancel", null);
    }

    public void logoutSuccess() {
        report("logoutSuccess", null);
    }

    /** A plug-in's extra result for the game, e.g. a push token or a bound account. */
    public void extendSDK(AResData data) {
        report("extendSDK", data);
    }

    private void report(String method, Object data) {
        Log.i("SuperSDK", "UserSDKCallback." + method + (data == null ? "" : " " + data));
        Listener l = listener;
        if (l != null) l.onResult(method, data);
    }
}
