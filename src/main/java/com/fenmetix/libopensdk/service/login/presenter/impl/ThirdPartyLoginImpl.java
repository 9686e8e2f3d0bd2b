/*
 * Routes the result of a third-party sign-in either to an account-binding flow or to a normal
 * login. When loginView is null and isBindAccount is true, success, cancel and failure each become
 * a BindEvent posted on the shared bus. Otherwise success goes to the presenter's loginCheck, and
 * cancel or failure go straight to loginView. Both public fields are read at the moment each
 * result arrives, so callers must set them before starting the sign-in.
 */
package com.fenmetix.libopensdk.service.login.presenter.impl;

import android.text.TextUtils;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.event.BindEvent;
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter;
import com.fenmetix.libopensdk.util.ErrorUtil;

/**
 * 第三方账号登录 Presenter 实现
 */
public class ThirdPartyLoginImpl {
    /**
     * Sent both to loginCheck and, under platform_version, in the bind success event.
     */
    public static final String PLATFORM_VERSION = "1.0"; //平台版本

    public ILoginView loginView;
    public boolean isBindAccount;

    /**
     * 第三方登录成功
     */
    public void loginSucceed(ThirdPartyLoginPresenter presenter, String displayName, String oauthType, String uid, String accessToken) {
        if (isBindAccount()) {
            bindSuccess(oauthType, uid, accessToken);
        } else {
            // Uses uid as the name when displayName is null or empty, so uid may fill both the first
            // and second arguments.
            presenter.loginCheck(TextUtils.isEmpty(displayName) ? uid : displayName,
                    uid, accessToken, PLATFORM_VERSION, loginView);
        }
    }

    /**
     * 第三方登录取消
     * @param message 取消信息
     */
    public void loginCancel(String message) {
        if (isBindAccount()) {
            bindFail(message);
        } else {
            if (loginView != null) {
                loginView.onLoginCancel();
            }
        }
    }

    /**
     * Only the login path wraps the message with ErrorUtil.responseError; the bind path puts the
     * raw message into the event.
     */
    public void loginFailed(String message) {
        if (isBindAccount()) {
            bindFail(message);
        } else {
            if (loginView != null) {
                loginView.onLoginFail(ErrorUtil.INSTANCE.responseError(message));
            }
        }
    }

    /**
     * 账号绑定第三方成功
     */
    private void bindSuccess(String oauthType, String platformUid, String accessToken) {
        BindEvent bindEvent = new BindEvent();
        bindEvent.setData("oauth_type", oauthType);
        bindEvent.setData("platform_version", PLATFORM_VERSION);
        bindEvent.setData("platform_uid", platformUid);
        bindEvent.setData("access_token", accessToken);
        BusProvider.getInstance().post(bindEvent);
    }

    /**
     * 账号绑定第三方失败
     * @param message 绑定失败信息
     */
    private void bindFail(String message) {
        BindEvent bindEvent = new BindEvent();
        // The failure event has an empty oauth_type plus bindMessage, while the success event
        // carries the real oauth_type, uid and token.
        bindEvent.setData("oauth_type", "");
        bindEvent.setData("bindMessage", message);
        BusProvider.getInstance().post(bindEvent);
    }

    /**
     * 判断是账号绑定第三方登录，还是第三方登录
     * @return true：账号绑定；false：第三方登录
     */
    private boolean isBindAccount() {
        // A non-null loginView always wins: even with isBindAccount true, results then take the
        // normal login path.
        return loginView == null && isBindAccount;
    }

}
