/*
 * Requests an email login code from the server. requestCaptcha builds a map with the mail address
 * and a fixed email_login target, checks that the SDK config can be read, reports an analytics
 * event, then posts to open/oauth/mail through the repository. Results reach the caller only
 * through the callback passed in. run() is empty, so the work happens in requestCaptcha itself.
 */
package com.fenmetix.opensdk.emailcode.domain.interactors.impl;

import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.api.CaptchaHandler;
import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractInteractor;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.architecture.network.ConnectApi;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Captcha;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.opensdk.emailcode.domain.interactors.CaptchaInteractor;

import java.util.HashMap;
import java.util.Map;

public class CaptchaInteractorImpl extends AbstractInteractor implements CaptchaInteractor {
    private final ResponseRepository repository;

    public CaptchaInteractorImpl(Executor threadExecutor, MainThread mainThread, ResponseRepository repository) {
        super(threadExecutor, mainThread);
        this.repository = repository;
    }


    @Override
    public void run() {

    }

    @Override
    public void requestCaptcha(String email, Interactor.Callback<Captcha> callback) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("mail", email);
        requestMap.put("target", "email_login");
        try {
            // config() is called only to see whether it throws; any exception ends the request
            // with the default error before analytics or network work.
            OpenSDKInst.INSTANCE.config();
        } catch (Exception e) {
            callback.fail(ErrorUtil.INSTANCE.defaultError());
            return;
        }

        AnalyticsTrackUtil.INSTANCE.report("login_email_code");
        repository.doPost("open/oauth/mail", requestMap, new ConnectApi.Callback<Captcha>() {
            @Override
            public void onSuccess(Captcha result) {
                // Success is posted to the main thread before the callback. A response whose
                // status is not "ok" becomes a fail carrying the server's error message.
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus().equals("ok")) {
                            callback.success(result);
                        } else {
                            callback.fail(ErrorUtil.INSTANCE.responseError(result.getErrorMsg()));
                        }
                    }
                });
            }

            @Override
            public void onFail(ApiError error) {
                // Transport failures reach the callback directly, without the mMainThread post
                // that onSuccess uses.
                callback.fail(error);
            }
        }, new CaptchaHandler());
    }
}
