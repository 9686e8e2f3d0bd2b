/*
 * Declares the email-code page's two actions: ask for a code, then log in with it.
 */
package com.fenmetix.opensdk.emailcode.presenter;

public interface EmailCodeLoginPresenter {
    void captchaLogin(String email, String code, String deviceId);

    void requestCaptcha(String email, String deviceId);
}
