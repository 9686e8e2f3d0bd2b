/*
 * Adds to the login and UI views the two calls the email-code page needs for its resend countdown.
 */
package com.fenmetix.opensdk.emailcode.ui;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.architecture.ui.IUiView;

public interface LoginView extends ILoginView, IUiView {

    /**
     * Resend countdown length in milliseconds.
     */
    void captchaDuration(long duration);

    void resetCaptcha();
}
