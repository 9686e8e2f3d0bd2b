/*
 * Drives Google sign-in from bus events in a fixed order. A create event must arrive first to
 * build the sign-in client and presenter from the GOOGLE_WEB_CLIENT_ID app meta-data. A GOOGLE
 * navigation event then checks Play services and launches the sign-in intent, and the result comes
 * back through onActivityResult. handleSignInResult unpacks it and hands the display name, account
 * id and id token to the inherited loginSucceed, or maps the API status code to a localized
 * message for loginFailed.
 */
package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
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
import com.fenmetix.opensdk.google.R;
import com.fenmetix.opensdk.presenter.impl.GoogleLoginPresenterImpl;

public class Google extends ThirdPartyLoginImpl {

    /**
     * Key looked up through AndroidUtil.getAppMetaData; the value stored under it is the web
     * client id.
     */
    private final static String GOOGLE_WEB_CLIENT_ID = "GOOGLE_WEB_CLIENT_ID";

    /**
     * Null until a create event with a non-empty web client id arrives; login treats null as a
     * developer configuration error.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private ThirdPartyLoginPresenter presenter;

    public Google() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onCreate(CreateEvent event){
        Context context = event.getContext();
        String webClientId = AndroidUtil.getAppMetaData(context, GOOGLE_WEB_CLIENT_ID);
        // An empty or missing id leaves both the client and the presenter unset, so every later
        // login fails at the null-client check.
        if (TextUtils.isEmpty(webClientId)) {
            LogUtil.d("server_client_id is empty");
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build();
        mGoogleSignInClient  =  GoogleSignIn.getClient(context,gso);
        presenter = new GoogleLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
    }

    @Subscribe
    public void login(NavigatorEvent event) {
        if (event.getPageId() == UIPageType.GOOGLE) {
            AnalyticsTrackUtil.INSTANCE.report("login_google");
            Context context = event.getContext();
            // A missing isBindAccount key or map parses as false. Unlike Facebook, it is only updated
            // for GOOGLE navigation events.
            isBindAccount = event.getStrMap() != null && Boolean.parseBoolean(event.getStrMap().get("isBindAccount"));
            if (context != null) {
                loginView = (ILoginView) event.getBridge();
                // Any availability result other than SUCCESS ends the attempt with a
                // service-unavailable failure before the client is touched.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    // Without a web client id onCreate built no client, so the login fails.
                    if (mGoogleSignInClient == null) {
                        loginFailed(context.getString(R.string.opensdk_google_develop_error));
                        return;
                    }
                    // The request code is GOOGLE's actionCode, the same value onActivityResult
                    // filters on. The context must be an Activity for the launch cast to succeed.
                    Intent intent = mGoogleSignInClient.getSignInIntent();
                    ((Activity) context).startActivityForResult(intent, UIPageType.GOOGLE.actionCode);
                } else {
                    loginFailed(context.getString(R.string.opensdk_google_service_unavailable));
                }
            }
        }
    }

    @Subscribe
    public void onActivityResult(LoginActivityResultEvent event) {
        int requestCode = event.getRequestCode();
        Intent data = event.getIntent();
        Context context = event.getContext();
        // Results with other request codes reach this subscriber too and are ignored here.
        if (requestCode == UIPageType.GOOGLE.actionCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(context,task);
        }
    }

    private void handleSignInResult(Context context,Task<GoogleSignInAccount> task) {
        try {
            // getResult rethrows a failed task as ApiException, which sends its status code to the
            // switch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                loginSucceed(presenter, account.getDisplayName(), "Google", account.getId(), account.getIdToken());
            }else{
                loginFailed(context.getString(R.string.opensdk_google_login_fail));
            }
        } catch (ApiException e) {
            String errorMsg;
            // Several codes share messages. TIMEOUT uses the network-error text like
            // NETWORK_ERROR, and ERROR and CANCELED both use the generic failure text.
            // SIGN_IN_CANCELLED also ends in loginFailed, with the cancel text, rather than in
            // loginCancel.
            switch (e.getStatusCode()) {
                case GoogleSignInStatusCodes.INVALID_ACCOUNT:
                    errorMsg = context.getString(R.string.opensdk_google_invalid_account);
                    break;
                case GoogleSignInStatusCodes.DEVELOPER_ERROR:
                    errorMsg = context.getString(R.string.opensdk_google_develop_error);
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    errorMsg = context.getString(R.string.opensdk_google_sign_in_cancel);
                    break;
                case GoogleSignInStatusCodes.NETWORK_ERROR:
                    errorMsg = context.getString(R.string.opensdk_google_network_error);
                    break;
                case GoogleSignInStatusCodes.INTERNAL_ERROR:
                    errorMsg = context.getString(R.string.opensdk_google_internal_error);
                    break;
                case GoogleSignInStatusCodes.ERROR:
                    errorMsg = context.getString(R.string.opensdk_google_login_fail);
                    break;
                case GoogleSignInStatusCodes.INTERRUPTED:
                    errorMsg = context.getString(R.string.opensdk_google_login_interrupted);
                    break;
                case GoogleSignInStatusCodes.TIMEOUT:
                    errorMsg = context.getString(R.string.opensdk_google_network_error);
                    break;
                case GoogleSignInStatusCodes.CANCELED:
                    errorMsg = context.getString(R.string.opensdk_google_login_fail);
                    break;
                case GoogleSignInStatusCodes.API_NOT_CONNECTED:
                    errorMsg = context.getString(R.string.opensdk_google_api_error);
                    break;
                default:
                    // Unlisted codes fall back to the library's status-code name instead of a
                    // localized string.
                    errorMsg = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
                    break;
            }
            LogUtil.d("GoogleLogin:failed code=" + e.getStatusCode() + "; msg: " + errorMsg);
            loginFailed(errorMsg);
        }
    }
}
