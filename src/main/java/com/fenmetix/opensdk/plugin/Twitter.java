/*
 * Drives Twitter login from bus events. A TWITTER navigation event builds a presenter that
 * requests a token asynchronously, and the callback opens TwitterLoginActivity with that value as
 * its url extra. The activity's result returns through onActivityResult under REQUEST_CODE. There,
 * a result code equal to TWITTER's actionCode counts as success and any other code as a cancel.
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
import com.fenmetix.libopensdk.event.LoginActivityResultEvent;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.opensdk.presenter.TwitterLoginPresenter;
import com.fenmetix.opensdk.presenter.impl.TwitterLoginPresenterImpl;
import com.fenmetix.opensdk.twitter.R;
import com.fenmetix.opensdk.ui.TwitterLoginActivity;

public class Twitter extends ThirdPartyLoginImpl {

    /**
     * Request code for TwitterLoginActivity; onActivityResult reacts only to results carrying this
     * value.
     */
    public static final int REQUEST_CODE = 1001;
    private TwitterLoginPresenter presenter;

    public Twitter() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void login(NavigatorEvent event) {
        Context mContext = event.getContext();
        // Parsed before the page check, so any navigation event overwrites isBindAccount. A
        // missing key or map gives false.
        isBindAccount = event.getStrMap() != null && Boolean.parseBoolean(event.getStrMap().get("isBindAccount"));
        if (mContext != null && event.getPageId() == UIPageType.TWITTER) {
            AnalyticsTrackUtil.INSTANCE.report("login_twitter");
            loginView = (ILoginView) event.getBridge();
            presenter = new TwitterLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
            // The callback runs after the token request completes. A null or empty value fails the
            // login without opening the web activity.
            presenter.requestToken("1.0", loginView, token -> {
                if (token != null && !token.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, TwitterLoginActivity.class);
                    intent.putExtra("url", token);
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
                } else {
                    loginFailed(mContext.getString(R.string.opensdk_twitter_token_unavailable));
                }
            });
        }
    }

    @Subscribe
    public void onActivityResult(LoginActivityResultEvent event) {
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Context context = event.getContext();
        if (requestCode == REQUEST_CODE) {
            // Success is recognised only by TWITTER's actionCode arriving as the result code; any
            // other result code is reported as a cancel.
            if (resultCode == UIPageType.TWITTER.actionCode) {
                Intent data = event.getIntent();
                String token = data.getStringExtra("oauth_token");
                String verifier = data.getStringExtra("oauth_verifier");
                // The fixed string Twitter is passed as the name, followed by the OAuth token and
                // verifier from the result intent as the last two arguments. The presenter is the
                // one built by the login that started this flow.
                loginSucceed(presenter, "Twitter", "Twitter", token, verifier);
            } else {
                loginCancel(context.getString(R.string.opensdk_twitter_sign_in_cancel));
            }
        }
    }

}
