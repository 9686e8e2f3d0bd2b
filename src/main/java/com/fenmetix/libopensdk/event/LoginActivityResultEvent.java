/*
 * Holds one activity result for the sign-in plug-ins. The codes and intent are fixed at
 * construction, and the context is attached afterwards.
 */
package com.fenmetix.libopensdk.event;

import android.content.Context;
import android.content.Intent;

/**
 * An activity result received by an SDK page (login, user center), for the sign-in plug-ins.
 */
public class LoginActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent intent;
    /**
     * Null until setContext is called, and the only field that can change after construction.
     */
    private Context context;

    public LoginActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
