/*
 * Declares the email-code login: the address, its code and the device id, answered with a
 * UserResponse.
 */
package com.fenmetix.opensdk.emailcode.domain.interactors;

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.model.UserResponse;

public interface LoginInteractor {
    void captchaLogin(String email, String code, String deviceId, Interactor.Callback<UserResponse> callback);
}
