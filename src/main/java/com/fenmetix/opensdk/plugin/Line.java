/*
 * Drives LINE login from bus events. A create event builds the presenter. A LINE navigation event
 * with a context starts the LINE login activity, using the channel read from OPEN_SDK_LINE_CHANNEL
 * app meta-data and requesting profile scope only. The matching activity result is decoded in
 * handleLoginResult. Success hands the display name, user id and access token to the inherited
 * loginSucceed; cancel goes to loginCancel and every other response code to loginFailed.
 */
package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.CreateEvent;
import com.fenmetix.libopensdk.event.LoginActivityResultEvent;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter;
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.line.R;
import com.fenmetix.opensdk.presenter.impl.LineLoginPresenterImpl;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collections;

public class Line extends ThirdPartyLoginImpl {

    /**
     * Set only by onCreate; the same instance then serves every later login.
     */
    private ThirdPartyLoginPresenter presenter;

    private final static String OPEN_SDK_LINE_CHANNEL = "OPEN_SDK_LINE_CHANNEL";

    public Line() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onCreate(CreateEvent event) {
        presenter = new LineLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
    }

    @Subscribe
    public void login(NavigatorEvent event) {
        Context context = event.getContext();
        // Both checks come first here, so, unlike Facebook and Twitter, isBindAccount stays
        // unchanged for other pages or a null context.
        if (event.getPageId() == UIPageType.LINE && context != null) {
            AnalyticsTrackUtil.INSTANCE.report("login_line");
            loginView = (ILoginView) event.getBridge();
            isBindAccount = event.getStrMap() != null && Boolean.parseBoolean(event.getStrMap().get("isBindAccount"));
            String channel = AndroidUtil.getAppMetaData(context, OPEN_SDK_LINE_CHANNEL);
            LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                    .scopes(Collections.singletonList(Scope.PROFILE))
                    .build();
            // LINE's actionCode is used as the request code, and onActivityResult matches the
            // same value.
            Intent loginIntent = LineLoginApi.getLoginIntent(context, channel, params);
            ((Activity) context).startActivityForResult(loginIntent, UIPageType.LINE.actionCode);
        }
    }

    @Subscribe
    public void onActivityResult(LoginActivityResultEvent event) {
        if (event.getRequestCode() == UIPageType.LINE.actionCode) {
            handleLoginResult(event.getIntent(), event.getContext());
        }
    }

    private void handleLoginResult(Intent data, Context context) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        switch (result.getResponseCode()) {
            case SUCCESS:
                // A SUCCESS response missing either the profile or the credential is treated as a
                // failure, since the name, id and token are all read from them.
                if (result.getLineProfile() == null || result.getLineCredential() == null) {
                    loginFailed(context.getString(R.string.opensdk_line_login_fail));
                    return;
                }
                String nickname = result.getLineProfile().getDisplayName();
                String lineId = result.getLineProfile().getUserId();
                String accessToken =  result.getLineCredential().getAccessToken().getTokenString();
                LogUtil.d("Line Login Success,name:" + nickname);
                loginSucceed(presenter, nickname, "Line", lineId, accessToken);
                break;
            case CANCEL:
                LogUtil.d("Line Login Canceled");
                // Cancel reports an empty message, while Facebook and Twitter pass a localized
                // cancel string.
                loginCancel("");
                break;
            default:
                // Every response code other than SUCCESS and CANCEL lands here. The error data is
                // only logged, and the user sees the generic failure text.
                LogUtil.d(result.getErrorData().toString());
                loginFailed(context.getString(R.string.opensdk_line_login_fail));
                break;
        }
    }

}
