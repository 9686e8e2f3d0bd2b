/*
 * Contract the bind presenter uses to drive the email-code screen, adding countdown, reset and
 * bind-result callbacks to the shared login and UI views.
 */
package com.fenmetix.opensdk.bind.ui;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.architecture.ui.IUiView;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;

public interface LoginView extends ILoginView, IUiView {

    void captchaDuration(long duration);

    void resetCaptcha();

    void bindSuccess(UserResponse info);

    void bindFail(ApiError error);
}
