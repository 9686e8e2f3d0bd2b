/*
 * Builds the email-code login's parameters and hands them to the inherited request under the
 * EMAIL_CODE page type, through the ResponseRepository given at construction.
 */
package com.fenmetix.opensdk.emailcode.domain.interactors.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.opensdk.emailcode.domain.interactors.LoginInteractor;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with the code that was mailed to the address.
 */
public class LoginInteractorImpl extends AbstractLoginInteractor implements LoginInteractor {

    /**
     * Sent as platform_version on each email-code login; unlike the other logins here, the caller
     * does not supply it.
     */
    public static final String PLATFORM_VERSION = "1.0";

    public LoginInteractorImpl(Executor threadExecutor, MainThread mainThread, ResponseRepository responseRepository) {
        super(threadExecutor, mainThread, responseRepository);
    }

    @Override
    public void captchaLogin(String email, String code, String deviceId, Interactor.Callback<UserResponse> callback) {
        // The keys are the server's field names, and oauth_type comes from EMAIL_CODE so it
        // matches the page type passed to request below.
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("oauth_type", UIPageType.EMAIL_CODE.getActionName());
        objMap.put("mail", email);
        objMap.put("code", code);
        objMap.put("device_id", deviceId);
        objMap.put("platform_version", PLATFORM_VERSION);
        request(UIPageType.EMAIL_CODE, objMap, callback);
    }
}
