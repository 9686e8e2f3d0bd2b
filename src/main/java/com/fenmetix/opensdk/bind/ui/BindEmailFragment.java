/*
 * Collects an email on the bind page, checks it, and routes to CaptchaLoginFragment with the email
 * and the account object this page was given.
 */
package com.fenmetix.opensdk.bind.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.bus.Navigator;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.ValidTools;
import com.fenmetix.opensdk.plugin.loginBind.R;

/**
 * Asks for the email to bind to the account that just logged in, then for its code.
 */
public class BindEmailFragment extends AbstractLoginFragment {

    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_bind_email;
    }

    @Override
    public void initView(View rootView) {
        EditText emailView = rootView.findViewById(R.id.account_id);
        View close = rootView.findViewById(R.id.close);
        // INVISIBLE rather than GONE, so the hidden button still holds its place in the layout.
        close.setVisibility(isShowCloseBtn() ? View.VISIBLE : View.INVISIBLE);
        close.setOnClickListener(v -> onClose());
        rootView.findViewById(R.id.ok).setOnClickListener(v -> captchaPage(emailView.getText().toString()));
    }

    private void captchaPage(String email) {
        // Empty input is checked first and gets its own message, so only non-empty text reaches
        // the format check.
        if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.opensdk_email_can_not_be_empty));
            return;
        }
        if (!ValidTools.isValidEmail(email)) {
            showToast(getString(R.string.opensdk_email_format_error));
            return;
        }
        // The captcha page receives the email under its EMAIL_KEY and the UserResponse under
        // "info", which the bind needs for its open id and token.
        Navigator.INSTANCE.buildEvent()
                .fragment(CaptchaLoginFragment.class)
                .withStr(CaptchaLoginFragment.EMAIL_KEY, email)
                .withAny("info", (UserResponse) getObjFromParams("info"))
                .route();
    }
}
