/*
 * Declares the request for a Captcha for an email address, answered through the callback.
 */
package com.fenmetix.opensdk.emailcode.domain.interactors;

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.model.Captcha;

public interface CaptchaInteractor {
    void requestCaptcha(String email, Interactor.Callback<Captcha> callback);
}
