/*
 * Handles two server calls for the bind pages. requestCaptcha posts the email to open/oauth/mail
 * and passes the wait interval to the view. bindEmail posts the email, code, device id and the
 * logged-in account's open id and token to open/oauth/bind. Both calls show the view's progress
 * first and hide it on every answer, and results reach the view only through its callbacks.
 */
package com.fenmetix.opensdk.bind.presenter.impl;

import com.fenmetix.libopensdk.api.CaptchaHandler;
import com.fenmetix.libopensdk.api.UserHandler;
import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.network.ApiClient;
import com.fenmetix.libopensdk.architecture.network.ConnectApi;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Captcha;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.opensdk.bind.presenter.EmailCodeLoginPresenter;
import com.fenmetix.opensdk.bind.ui.LoginView;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds an email to the account that just logged in: a code mailed for the bind, then the bind
 * with the account's open id and token. The bound account completes the login.
 */
public class LoginPresenterImpl extends AbstractPresenter implements EmailCodeLoginPresenter {

    private final LoginView view;
    /**
     * Each presenter has its own ApiClient, used for both requests.
     */
    private final ResponseRepository repository = new ApiClient();

    public LoginPresenterImpl(Executor executor, MainThread mainThread, LoginView view) {
        super(executor, mainThread);
        this.view = view;
    }

    @Override
    public void requestCaptcha(String email) {
        view.showProgress();
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("mail", email);
        requestMap.put("target", "bind_email");
        repository.doPost("open/oauth/mail", requestMap, new ConnectApi.Callback<Captcha>() {
            @Override
            public void onSuccess(Captcha captcha) {
                view.hideProgress();
                // Only an exact lower-case "ok" counts as success here. Any other status is sent
                // through onFail with the server's message.
                if ("ok".equals(captcha.getStatus())) {
                    view.captchaDuration(captcha.getInterval());
                } else {
                    // Routing through onFail shows the error and calls resetCaptcha, just as a
                    // failed request does.
                    onFail(ErrorUtil.INSTANCE.responseError(captcha.getErrorMsg()));
                }
            }

            @Override
            public void onFail(ApiError error) {
                view.hideProgress();
                view.showMsg(error);
                view.resetCaptcha();
            }
        }, new CaptchaHandler());
    }

    @Override
    public void bindEmail(String email, String captcha, String deviceId, UserResponse info) {
        view.showProgress();
        Map<String, Object> requestMap = new HashMap<>();
        // info must carry a user with open info, since both the open id and the token come from
        // it.
        requestMap.put("open_id", info.getUser().getOpenInfo().getOpenId());
        requestMap.put("token", info.getUser().getOpenInfo().getToken());
        requestMap.put("mail", email);
        requestMap.put("code", captcha);
        requestMap.put("device_id", deviceId);
        repository.doPost("open/oauth/bind", requestMap, new ConnectApi.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse bound) {
                view.hideProgress();
                // Unlike the code request, this status check ignores case.
                if ("ok".equalsIgnoreCase(bound.getStatus())) {
                    // the login keeps the page it was made on
                    bound.setPageId(info.getPageId());
                    view.bindSuccess(bound);
                } else {
                    // A refused bind goes to bindFail with the server's message, not to showMsg.
                    view.bindFail(ErrorUtil.INSTANCE.responseError(bound.getErrorMsg()));
                }
            }

            @Override
            public void onFail(ApiError error) {
                view.hideProgress();
                // A failed request reports to bindFail without resetting the captcha.
                view.bindFail(error);
            }
        }, new UserHandler());
    }
}
