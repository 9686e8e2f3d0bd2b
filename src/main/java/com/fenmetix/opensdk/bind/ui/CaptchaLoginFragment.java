/*
 * Screen for entering an emailed verification code. On view creation it builds a
 * LoginPresenterImpl with this fragment as its view, shows the target email and asks for a code at
 * once. The presenter answers through the LoginView callbacks: captchaDuration starts a countdown
 * on timerView, resetCaptcha restores the resend label, and bindSuccess or bindFail hands the
 * result to the bridge or shows the error. When every code digit is entered, login() sends the
 * email, code, device id and the "info" parameter to bindEmail. The shared timer is cancelled on
 * reset, on back and when the view is destroyed.
 */
package com.fenmetix.opensdk.bind.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.OpenSDKUtil;
import com.fenmetix.opensdk.bind.presenter.EmailCodeLoginPresenter;
import com.fenmetix.opensdk.bind.presenter.impl.LoginPresenterImpl;
import com.fenmetix.opensdk.plugin.loginBind.R;
import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;

import java.util.Objects;

public class CaptchaLoginFragment extends AbstractLoginFragment implements LoginView {
    public static final String EMAIL_KEY = "email_key";
    private EmailCodeLoginPresenter presenter;
    private VerificationCodeEditText captchaEditView;
    private ProgressBar progressBar;
    private TextView timerView;
    private String email;
    private CountDownTimer timer;

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_bind_captcha_page;
    }

    @Override
    public void initView(View view) {
        presenter = new LoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this);
        TextView emailView = view.findViewById(R.id.email_view);
        progressBar = view.findViewById(R.id.loading);

        // The email comes from the arguments under EMAIL_KEY. If it is null or empty the label
        // keeps its layout text, but the code request and bindEmail still receive that value.
        email = getArgsFromBundle(EMAIL_KEY);
        if (!TextUtils.isEmpty(email)) {
            emailView.setText(getString(R.string.opensdk_send_to, email));
        }
        timerView = view.findViewById(R.id.time_view);
        // requestCaptcha disables the label first, so repeated taps do nothing until
        // resetCaptchaButton makes it clickable again.
        timerView.setOnClickListener(v -> requestCaptcha());
        captchaEditView = view.findViewById(R.id.captcha_view);
        captchaEditView.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // login reads the field before resetCaptcha clears it; reversing these two calls
                // would send an empty code.
                login();
                resetCaptcha();
            }
        });
        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(v -> back());
        // The first code is requested as soon as the view is built, with no user action.
        requestCaptcha();
    }

    private void requestCaptcha() {
        timerView.setClickable(false);
        presenter.requestCaptcha(email);
    }

    private void login() {
        hideSoftKeyboard(captchaEditView);
        // requireNonNull throws rather than passing a null code on if the edit view returns no
        // Editable.
        String captcha = Objects.requireNonNull(captchaEditView.getText()).toString();
        // Returns the stored device id, computing and saving it only on first use.
        String deviceId = OpenSDKUtil.getDeviceId(getActivity());
        presenter.bindEmail(email, captcha, deviceId, getObjFromParams("info"));
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The field stops taking focus while a request is in flight; hideProgress restores focus
        // in touch mode.
        captchaEditView.setFocusable(false);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        captchaEditView.setFocusableInTouchMode(true);
    }

    @Override
    public void captchaDuration(long duration) {
        showToast(getString(R.string.opensdk_email_captcha_already_send));
        countDown(duration);
    }

    private void countDown(long duration) {
        int defaultColor = ContextCompat.getColor(requireContext(), R.color.edit_hint_color);
        // Duration is in milliseconds with one tick per second. Each tick shows the remaining
        // whole seconds, e.g. 45300 ms left shows 45, and onFinish restores the resend label.
        timer = new CountDownTimer(duration, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                // The hint colour is set on every tick because resetCaptchaButton leaves the title
                // colour on the label.
                timerView.setTextColor(defaultColor);
                showCaptchaInterval(millisUntilFinished);
            }

            @Override public void onFinish() {
                resetCaptchaButton();
            }
        }.start();
    }

    @Override
    public void resetCaptcha() {
        resetCaptchaButton();
    }

    @Override
    public void bindSuccess(UserResponse info) {
        getBridge().onLoginSuccess(info);
    }

    @Override
    public void bindFail(ApiError error) {
        showMsg(error);
    }

    private void resetCaptchaButton() {
        // Cancelling first stops later ticks from overwriting the restored label when a reset
        // arrives mid-countdown.
        if (timer != null) {
            timer.cancel();
        }
        // When the fragment is detached, requireContext would throw, so the view updates are
        // skipped.
        if (getActivity() == null) {
            LogUtil.d("activity为null");
            return;
        }
        int normalColor = ContextCompat.getColor(requireContext(), R.color.title);
        timerView.setTextColor(normalColor);
        timerView.setClickable(true);
        timerView.setText(R.string.opensdk_send_again);
        captchaEditView.setText("");
    }

    private void showCaptchaInterval(long time) {
        String prefixTime = getString(R.string.opensdk_captcha_left_time_prefix);
        String curTime = String.valueOf(time / 1000);
        String suffixTime = getString(R.string.opensdk_captcha_left_time_suffix);
        // Only the seconds number is wrapped in bold black HTML, between the prefix and suffix
        // strings.
        timerView.setText(Html.fromHtml(prefixTime + "<font color='black'><b>" + curTime + "</b></font>" + suffixTime));
    }

    private void back() {
        resetCaptcha();
        super.onBack();
    }

    @Override
    public void onDestroyView() {
        // System back leaves without back(), so the countdown stops with the page's views.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }


    /**
     * requireActivity throws if the fragment is detached. login calls this before reading the
     * code.
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
