// Stand-in for the SuperSDK host library (the maker's, served nowhere): hands payment results to the game.
package com.fenmetix.libsupersdk.asdk;

import android.util.Log;

import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PayInfo;

/** Each result is logged and handed to the listener the host set, with the method's name. */
public class PaySDKCallback {

    /** Gets every result: method is the name of the call below, data its argument (null for none). */
    public interface Listener {
        void onResult(String method, Object data);
    }

    private static final PaySDKCallback INSTANCE = new PaySDKCallback();

    private volatile Listener listener;

    private PaySDKCallback() {
    }

    public static PaySDKCallback getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The order was paid and checked by the server. */
    public void paySuccess(PayInfo payInfo) {
        report("paySuccess", payInfo);
    }

    public void payFail(ErrorInfo error) {
        report("payFail", error);
    }

    public void payCancel() {
        report("payCancel", null);
    }

    private void report(String method, Object data) {
        Log.i("SuperSDK", "PaySDKCallback." + method + (data == null ? "" : " " + data));
        Listener l = listener;
        if (l != null) l.onResult(method, data);
    }
}
