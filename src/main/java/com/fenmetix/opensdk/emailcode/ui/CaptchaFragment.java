/*
 * Screen where the user types the verification code sent to an address passed in through its
 * arguments. initView builds a LoginPresenterImpl with this fragment as its view and asks for a
 * code right away. The time view doubles as the resend button: it is disabled while a request is
 * pending, shows a countdown after a successful send, and becomes a tappable resend label again
 * when the countdown ends or the request fails. When the full code has been typed, login sends it
 * with the email and device id. The timer field is shared by countDown and resetCaptchaButton,
 * which cancels any running countdown.
 */
package com.fenmetix.opensdk.emailcode.ui;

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

import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.OpenSDKUtil;
import com.fenmetix.opensdk.emailcode.presenter.EmailCodeLoginPresenter;
import com.fenmetix.opensdk.emailcode.presenter.impl.LoginPresenterImpl;
import com.fenmetix.opensdk.plugin.emailcodelogin.R;
import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;

/**
 * 输入验证码页面
 */

public class CaptchaFragment extends AbstractLoginFragment implements LoginView {
    
    public static final String EMAIL_KEY = "email_key";
    
    private EmailCodeLoginPresenter presenter;
    private ProgressBar             progressBar;
    /**
     * Holds the latest countdown so a reset can cancel it; it stays null until the first
     * successful send.
     */
    private CountDownTimer          timer;
    private TextView                timerView;
    private VerificationCodeEditText captchaEditView;
    private String                  email;
    
    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_email_captcha_page;
    }
    
    @Override
    public void initView(View rootView) {
        presenter = new LoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this);
        
        progressBar = rootView.findViewById(R.id.loading);
        
        TextView emailView = rootView.findViewById(R.id.email_view);
        
        // If the argument is empty the address line keeps its layout text, but the empty value is
        // still used for requests.
        email = getArgsFromBundle(EMAIL_KEY);
        if (!TextUtils.isEmpty(email)) {
            String sendToText = getString(R.string.opensdk_send_to, email);
            
            if (emailView != null) {
                emailView.setText(sendToText);
            }
        }
    
        
        timerView = rootView.findViewById(R.id.time_view);
        // Tapping the label requests a new code; the tap is only accepted once resetCaptchaButton
        // has made it clickable again.
        timerView.setOnClickListener( view -> requestCaptcha());
        

        
        captchaEditView = rootView.findViewById(R.id.captcha_view);
        captchaEditView.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
        
            }
    
            @Override
            public void onInputCompleted(CharSequence s) {
                // login reads the typed text before resetCaptcha clears the field, so this order
                // must stay; the reset also cancels the countdown and re-enables resend.
                login( );
                resetCaptcha();
            }
        });
        
        ImageView backView = rootView.findViewById(R.id.back);
        backView.setOnClickListener( view -> back() );
        
        // A code is requested as soon as the screen is built, without the user tapping resend.
        requestCaptcha();
    }
    
    
    
    /**
     * 获取验证码
     */
    private void requestCaptcha() {
        // Disabled first so the label cannot start a second request; it is re-enabled by
        // resetCaptchaButton on failure or when the countdown finishes.
        timerView.setClickable(false);
        presenter.requestCaptcha(email, OpenSDKUtil.getDeviceId(getActivity()));
    }
    
    /**
     * 验证码输入完成后登录
     */
    private void login() {
        hideSoftKeyboard(captchaEditView);
        
        try {
            // Any exception from the SDK config call stops the login with a default error message,
            // so no request is sent.
            OpenSDKInst.INSTANCE.config();
        } catch (Exception e) {
            showMsg(ErrorUtil.INSTANCE.defaultError());
            return;
        }
        
        String captcha = captchaEditView.getText().toString();
        
        presenter.captchaLogin(email,captcha, OpenSDKUtil.getDeviceId(getActivity()));
    
    }
    
    /**
     * 显示进度条
     */
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The code field is made unfocusable while a request is running and becomes focusable
        // again in hideProgress.
        captchaEditView.setFocusable(false);
    }
    
    /**
     * 关闭进度条
     */
    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        captchaEditView.setFocusableInTouchMode(true);
    }
    
    @Override
    public void captchaDuration(long interval) {
        // The toast and the countdown both need a context, so nothing happens once the fragment is
        // detached.
        if (getContext() == null) return;
        showToast(getString(R.string.opensdk_email_captcha_already_send));
        countDown(interval);
    }
    
    
    /**
     * 倒计时
     *
     */
    private void countDown(long duration) {
        // The grey colour is looked up once and then applied on every tick, replacing the colour
        // that resetCaptchaButton set.
        final int textColor = ContextCompat.getColor(requireContext(), R.color.edit_hint_color);
        
        // The interval is taken as milliseconds and counted down in one-second steps; when it
        // reaches zero, onFinish restores the resend button.
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerView.setTextColor(textColor);
                showCaptchaInterval(millisUntilFinished);
            }
    
            @Override
            public void onFinish() {
                resetCaptchaButton();
            }
        }.start();
    }
    
    
    
    /**
     * 重置验证码按钮
     */
    @Override
    public void resetCaptcha() {
        resetCaptchaButton();
    }
    
    /**
     * 重置验证码按钮
     */
    private void resetCaptchaButton() {
        // Cancelling stops an older countdown from later overwriting the resend text that is set
        // below.
        if (timer != null) {
            timer.cancel();    //取消倒计时
        }
        
        // requireContext would throw on a detached fragment, so the UI is left untouched in that
        // case.
        if (getActivity() == null) {
            LogUtil.d("activity为null");
            return;
        }
    
        int colorTitle = ContextCompat.getColor(requireContext(), R.color.title);
        timerView.setTextColor(colorTitle);
        timerView.setClickable(true);
        timerView.setText(R.string.opensdk_send_again);
    
        // Clears the typed code so the next complete entry triggers a fresh login.
        captchaEditView.setText("");
        
    }
    
    /**
     * 显示验证码间隔时间
     */
    private void showCaptchaInterval(long millisUntilFinished) {
        if(getContext() == null) return;
        String prefix = getString(R.string.opensdk_captcha_left_time_prefix);
        // Integer division drops the remainder, so for example 59400 ms left is shown as 59
        // seconds.
        String body = String.valueOf(millisUntilFinished / 1000);
        String suffix = getString(R.string.opensdk_captcha_left_time_suffix);
        // &ensp; puts space around the bold black seconds between the prefix and the suffix.
        timerView.setText(Html.fromHtml(prefix + "<font color='black'><b>&ensp;" + body + "&ensp;</b></font>" + suffix));
    }
    
    /**
     * 返回键点击事件
     */
    private void back() {
        // Cancels the countdown before leaving the screen, so it cannot tick against a page that
        // has closed.
        resetCaptcha();
        super.onBack();
    }
    
    /**
     * 隐藏键盘
     */
    private void hideSoftKeyboard(View view) {
        // Calls getActivity directly, so this is only reached while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
