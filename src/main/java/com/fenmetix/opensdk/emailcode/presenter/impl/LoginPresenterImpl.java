/*
 * Presenter that turns the email-code screen's two requests into interactor calls and reports each
 * result back to the held LoginView. Each request first shows progress, and both the success and
 * the fail callback hide it again before forwarding the outcome. A login success passes the
 * UserResponse on, a code-request success passes the resend interval on, and any ApiError goes to
 * the view's failure methods. Each interactor is built here with its own ApiClient, so the
 * presenter owns its interactors while the view it receives is shared with its caller.
 */
package com.fenmetix.opensdk.emailcode.presenter.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.architecture.network.ApiClient;
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Captcha;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.opensdk.emailcode.domain.interactors.CaptchaInteractor;
import com.fenmetix.opensdk.emailcode.domain.interactors.LoginInteractor;
import com.fenmetix.opensdk.emailcode.domain.interactors.impl.CaptchaInteractorImpl;
import com.fenmetix.opensdk.emailcode.domain.interactors.impl.LoginInteractorImpl;
import com.fenmetix.opensdk.emailcode.presenter.EmailCodeLoginPresenter;
import com.fenmetix.opensdk.emailcode.ui.LoginView;

public class LoginPresenterImpl extends AbstractPresenter implements EmailCodeLoginPresenter {

    private final LoginInteractor  loginInteractor;
    private final CaptchaInteractor captchaInteractor;
    /**
     * Receives every progress and result callback, so it must be set before any request is made.
     */
    private final LoginView mainView;
    
    public LoginPresenterImpl(Executor executor, MainThread mainThread, LoginView mainView) {
        super(executor, mainThread);
        this.mainView = mainView;
        
        // Each interactor gets its own new ApiClient; nothing here is shared between the login and
        // code-request paths.
        loginInteractor = new LoginInteractorImpl(executor, mainThread, new ApiClient());
        captchaInteractor = new CaptchaInteractorImpl(executor, mainThread, new ApiClient());
    }
    
    @Override
    public void captchaLogin(String email, String code, String deviceId) {
        mainView.showProgress();
        // The view is told the address that is waiting, and an analytics event is reported, before
        // the request goes out.
        mainView.onLoginWaiting(email);
        
        AnalyticsTrackUtil.INSTANCE.report( "login_email_confirm");
        
        loginInteractor.captchaLogin(email, code, deviceId, new Interactor.Callback<UserResponse>() {
            @Override
            public void success(UserResponse response) {
                mainView.hideProgress();
                mainView.onLoginSuccess(response);
            }
    
            @Override
            public void fail(ApiError error) {
                mainView.hideProgress();
                // On failure the error object is handed to the view unchanged, so any message is
                // chosen there.
                mainView.onLoginFail(error);
            }
        });
    }
    
    @Override
    public void requestCaptcha(String email, String deviceId) {
        mainView.showProgress();
        captchaInteractor.requestCaptcha(email, new Interactor.Callback<Captcha>() {
            @Override
            public void success(Captcha data) {
                mainView.hideProgress();
                // Only the interval is taken from the Captcha result; the view uses it to start
                // its resend countdown.
                mainView.captchaDuration(data.getInterval());
            }
    
            @Override
            public void fail(ApiError error) {
                mainView.hideProgress();
                mainView.showMsg(error);
                // Besides showing the error, the view is told to reset its code controls so the
                // user can ask again.
                mainView.resetCaptcha();
            }
        });
    }
}
