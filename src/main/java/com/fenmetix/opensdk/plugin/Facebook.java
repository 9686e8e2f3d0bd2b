/*
 * Drives Facebook login from bus events. A FACEBOOK navigation event stores the login view, builds
 * a presenter, registers a callback on a shared CallbackManager and starts a read-permission login
 * on the event's Activity. The later activity result must be forwarded through onActivityResult,
 * which feeds the CallbackManager. That fires the callback with success, cancel or error, each
 * reported through the inherited loginSucceed, loginCancel or loginFailed. A destroy event drops
 * the CallbackManager, so results that arrive after it are ignored until the next login creates a
 * new one.
 */
package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.LoginActivityDestroyEvent;
import com.fenmetix.libopensdk.event.LoginActivityResultEvent;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter;
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.facebook.R;
import com.fenmetix.opensdk.presenter.impl.FacebookLoginPresenterImpl;

import java.util.Arrays;

public class Facebook extends ThirdPartyLoginImpl {

    private ThirdPartyLoginPresenter presenter;
    /**
     * Created lazily on the first FACEBOOK login and reused until a destroy event clears it. While
     * it is null, activity results are not forwarded to the Facebook SDK.
     */
    private CallbackManager callbackManager;

    public Facebook() {
        BusProvider.getInstance().register(this);
        FacebookSdk.fullyInitialize();
    }

    @Subscribe
    public void login(NavigatorEvent event) {
        LogUtil.d(String.valueOf(event.getPageId().actionCode));
        Context mContext = event.getContext();
        // isBindAccount is set before the context and page checks, so any navigation event
        // overwrites it. A missing key or map parses as false.
        isBindAccount = event.getStrMap() != null && Boolean.parseBoolean(event.getStrMap().get("isBindAccount"));
        if (mContext == null) return;
        if (event.getPageId() == UIPageType.FACEBOOK) {
            AnalyticsTrackUtil.INSTANCE.report("login_fb");
            loginView = (ILoginView) event.getBridge();

            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            presenter = new FacebookLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
            // Each FACEBOOK navigation registers a fresh callback on the same manager. The
            // callback captures this event's context for the cancel message and reads the
            // presenter field only when it fires.
            LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        String token = accessToken.getToken();
                        String memberId = accessToken.getUserId();
                        // Falls back to an empty name when the SDK has no current profile.
                        String name = Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "";
                        loginSucceed(presenter, name, "Facebook", memberId, token);
                    }

                    @Override
                    public void onCancel() {
                        loginCancel(mContext.getString(R.string.opensdk_facebook_sign_in_cancel));
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtil.e(e);
                        loginFailed(e.getMessage());
                    }
                });
            // The context must be an Activity, or this cast throws. Email and public_profile are
            // the only permissions requested.
            LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("email", "public_profile"));
        }
    }

    @Subscribe
    public void onDestroy(LoginActivityDestroyEvent event) {
        callbackManager = null;
    }

    @Subscribe
    public void onActivityResult(LoginActivityResultEvent event) {
        if (callbackManager != null) {
            try {
                // Any exception thrown while the SDK handles the result becomes a login failure
                // carrying the exception message, instead of propagating to the bus.
                callbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getIntent());
            } catch (Exception e) {
                loginFailed(e.getMessage());
            }
        }
    }
}
