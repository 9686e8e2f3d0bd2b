/*
 * Base for login use cases that send credentials to the "open/oauth" endpoint through a
 * ResponseRepository, read the status of the returned UserResponse, and report either success or
 * an ApiError to an Interactor callback. refreshToken sends a GET with the stored user's open id
 * and token. request sends a POST with parameters the caller builds. Both success paths go through
 * responseOk, which delays delivery until at least DELAY_TIME ms after the request began, using
 * the Handler made in the constructor. run does nothing, so subclasses start the work by calling
 * these methods.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import android.os.Handler;

import com.fenmetix.libopensdk.api.UserHandler;
import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.network.ConnectApi;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.architecture.network.ServerError;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.LoginInfo;
import com.fenmetix.libopensdk.model.UserExtra;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.repository.dao.User;
import com.fenmetix.libopensdk.util.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLoginInteractor extends AbstractInteractor {

    /**
     * Minimum time in milliseconds between the start of a request and delivery of its success
     * result.
     */
    public static final int DELAY_TIME = 2000;

    private ResponseRepository responseRepository;
    private Handler handler;

    public AbstractLoginInteractor(Executor threadExecutor, MainThread mainThread, ResponseRepository responseRepository) {
        super(threadExecutor, mainThread);
        this.responseRepository = responseRepository;
        // The no-argument Handler binds to the Looper of the thread that builds this object, so
        // delayed success callbacks run on that thread, and building it on a thread without a
        // Looper throws.
        this.handler = new Handler();
    }

    protected void refreshToken(User user, final Interactor.Callback<UserResponse> callback) {
        // Taken before the call so that network time counts toward the minimum delay.
        final long startTime = System.currentTimeMillis();
        Map<String, Object> objMap = new HashMap<>();

        objMap.put("open_id", user.getOpenId());
        objMap.put("token", user.getToken());

        responseRepository.doGet("open/oauth", objMap, new ConnectApi.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                // Case-sensitive match on "ok", whereas request accepts any case.
                if ("ok".equals(userResponse.getStatus())) {
                    // The refresh call has no page argument, so the page id is copied from the
                    // stored user.
                    userResponse.setPageId(user.getPageId());
                    LoginInfo loginInfo = userResponse.getUser();
                    // When the server sends a user but no extra, one is built from the stored
                    // user's name so later code sees a non-null extra; a null user is passed on
                    // unchanged.
                    if (loginInfo != null && loginInfo.getExtra() == null) {
                        UserExtra userExtra = new UserExtra(user.getName());
                        userResponse.getUser().setExtra(userExtra);
                    }
                    responseOk(callback, userResponse, startTime);
                } else {
                    // For an expired token the failure carries the error code as text instead of
                    // the message, so callers can tell expiry apart from other errors.
                    if (null != userResponse.getErrorCode() &&
                            ServerError.TOKEN_EXPIRED.errorCode.equals(userResponse.getErrorCode())) {
                        callback.fail(ErrorUtil.INSTANCE.responseError(userResponse.getErrorCode().toString()));
                        return;
                    }
                    callback.fail(ErrorUtil.INSTANCE.responseError(userResponse.getErrorMsg()));
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                // Transport failures are passed on unchanged.
                callback.fail(apiError);
            }
        }, new UserHandler());
    }

    /**
     * The caller supplies every request parameter; pageId is only stamped onto a successful
     * response.
     */
    protected void request(final UIPageType pageId, Map<String, Object> objMap,
                           final Interactor.Callback<UserResponse> callback) {
        final long startTime = System.currentTimeMillis();
        responseRepository.doPost("open/oauth", objMap, new ConnectApi.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                if ("ok".equalsIgnoreCase(userResponse.getStatus())) {
                    userResponse.setPageId(pageId);
                    responseOk(callback, userResponse, startTime);
                } else {
                    callback.fail(ErrorUtil.INSTANCE.responseError(userResponse.getErrorMsg()));
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                callback.fail(apiError);
            }
        }, new UserHandler());
    }

    // Delivers the result no sooner than DELAY_TIME ms after the request started
    private void responseOk(final Interactor.Callback<UserResponse> callback, final UserResponse userResponse,
                            long startTime) {
        // Example: a response that arrives 600 ms after the start gives elapsed 600, less than
        // 2000, so success is posted 1400 ms later; at 2500 ms it is delivered at once on the
        // current thread.
        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;

        if (elapsedTime >= DELAY_TIME) {
            callback.success(userResponse);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.success(userResponse);
                }
            }, DELAY_TIME - elapsedTime);
        }
    }

    @Override
    public void run() {
    }
}
