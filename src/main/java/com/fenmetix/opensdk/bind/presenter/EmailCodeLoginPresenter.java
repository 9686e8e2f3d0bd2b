/*
 * Requests an email code, then uses it to bind the email to a logged-in account.
 */
package com.fenmetix.opensdk.bind.presenter;

import com.fenmetix.libopensdk.model.UserResponse;

public interface EmailCodeLoginPresenter {
    void requestCaptcha(String email);

    void bindEmail(String email, String captcha, String deviceId, UserResponse info);
}
