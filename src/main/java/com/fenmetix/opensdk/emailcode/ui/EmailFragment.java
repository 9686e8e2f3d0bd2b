/*
 * Email entry screen that checks the address and the agreement checkbox and then routes to
 * CaptchaFragment with the email. It also shows back, close and "other login" controls according
 * to flags and the number of registered sign-in keys. The agreement sentence is built from string
 * resources, and its contract and privacy parts broadcast page events when tapped.
 * contractNotChecked is the one agreement test used by both the next button and the other-login
 * link, and its state is carried to other pages in a "check_status" string that withStrMap reads
 * back.
 */
package com.fenmetix.opensdk.emailcode.ui;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetix.libopensdk.base.AbstractLoginFragment;
import com.fenmetix.libopensdk.bus.Navigator;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.repository.SignInRepository;
import com.fenmetix.libopensdk.util.TextViewUtil;
import com.fenmetix.libopensdk.util.ValidTools;
import com.fenmetix.opensdk.plugin.emailcodelogin.R;

import java.util.Map;

/**
 * 输入邮箱页面
 */

public class EmailFragment extends AbstractLoginFragment {
    
    
    private LinearLayout contractContainer;
    private ImageView backView;
    private CheckBox checkBox;
    
    
    @Override
    public int setRootLayoutId() {
        return R.layout.opensdk_email_login;
    }
    
    
    @Override
    public void initView(View rootView) {
        
        EditText emailView = rootView.findViewById(R.id.account_id);
        emailView.setOnEditorActionListener((view, actionId, keyEvent) -> {
            // Returning false leaves the keyboard action to the default handling.
            return false;
        });
        
        backView = rootView.findViewById(R.id.back);
        backView.setOnClickListener( v -> onBack());
    
        Button nextButton = rootView.findViewById(R.id.ok);
        nextButton.setOnClickListener( v -> captchaPage(emailView.getText().toString()));
        
        ImageView closeView = rootView.findViewById(R.id.close);
        closeView.setOnClickListener( view -> onClose() );
        
        
        TextView loginTypeView = rootView.findViewById(R.id.more_login);
        // This passes the inverse of contractNotChecked, so it is true when the agreement row is
        // hidden or ticked.
        loginTypeView.setOnClickListener( v -> loginTypeClick(!contractNotChecked()));
        // The link is only offered when more than one sign-in key is registered; INVISIBLE keeps
        // its space in the layout.
        if (SignInRepository.INSTANCE.findAllKeys().size() > 1) {
            loginTypeView.setVisibility(View.VISIBLE);
        } else {
            loginTypeView.setVisibility(View.INVISIBLE);
        }
        
        contractContainer = rootView.findViewById(R.id.contract_container);
        checkBox = rootView.findViewById(R.id.check_contract);
        
        // Back and close are only ever made visible here; without their flags they keep the
        // layout's own visibility.
        if(isShowBackBtn() ) {
            backView.setVisibility(View.VISIBLE);
        }
        
        if( isShowCloseBtn() ) {
            closeView.setVisibility(View.VISIBLE);
        } 
        
        if(isCheckContract()) {
            checkBox.setChecked(true);
        }
        
        //初始化邮箱协议连接
        TextView agreeTextView = rootView.findViewById(R.id.email_privacy_agree);

        
        String alreadyRead = getString(R.string.opensdk_already_read);
        String contract = getString(R.string.game_contract_url);
        String and = getString(R.string.opensdk_contract_and);
        String privacy = getString(R.string.game_privacy_url);
        // The full sentence is the read prefix, the contract title, the joiner and the privacy
        // title; the two titles are then marked as clickable parts.
        String contractText = alreadyRead + contract + and + privacy;
        String[] clickedTexts = new String[]{contract, privacy};

        int highlightColor = getResources().getColor(R.color.opensdk_blueView);
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());

        agreeTextView.setText(TextViewUtil.addClickPart(highlightColor, contractText, clickedTexts, text -> {
            // Clicks are matched by text, so if both titles were equal the contract branch would
            // always win.
            if(text.equals(contract) ) {
                displayContract();

            } else if(text.equals(privacy) ) {
                displayPrivacy();
            }

        }), TextView.BufferType.SPANNABLE);

        
        
    }
    
    @Override
    public void withStrMap(Map<String, String> strMap) {
        if(strMap != null ) {
            String status = strMap.get("check_status");

            // Only a value of "true", in any letter case, ticks the box; any other value leaves it
            // unchanged and never unticks it. checkBox is null until initView has run.
            if(checkBox != null && "true".equalsIgnoreCase(status)) {
                checkBox.setChecked(true);
            }
        }
    }
    
    
    /**
     * 验证码页面
     */
    private void captchaPage(String email) {
        // Checks run in order: empty address, then format, then agreement; the first one that
        // fails shows its toast and stops.
        if(TextUtils.isEmpty(email)) {
            showToast(getString(R.string.opensdk_email_can_not_be_empty));
            return;
        }
    
        if(!ValidTools.isValidEmail(email)) {
            showToast(getString(R.string.opensdk_email_format_error));
            return;
        }
        
        if (contractNotChecked()) {
            showToast(getString(R.string.opensdk_agreement_not_checked));
            return;
        }
    
        // The email is only passed on when all three checks pass, and CaptchaFragment reads it
        // back under EMAIL_KEY.
        Navigator.INSTANCE.buildEvent()
                .fragment(CaptchaFragment.class)
                .withStr(CaptchaFragment.EMAIL_KEY, email)
                .route();
    }
    
    /**
     * 其它登录方式点击事件
     */
    private void loginTypeClick(boolean isChecked) {
        // Broadcasts to the page that lists all login types, asking it to show a back button and
        // passing the current agreement state as "true" or "false".
        Navigator.INSTANCE.buildEvent()
                .pageId(UIPageType.ALL)
                .withStr("back_button", "true")
                .withStr("check_status", String.valueOf(isChecked))
                .broadcast();

    }
    
    /**
     * 展示协议
     */
    private void displayContract() {
        Navigator.INSTANCE.buildEvent()
                .pageId(UIPageType.GAME_CONTRACT)
                .broadcast();
    }
    
    /**
     * 展示隐私协议
     */
    private void displayPrivacy() {
        
        Navigator.INSTANCE.buildEvent()
                .pageId(UIPageType.GAME_PRIVACY)
                .broadcast();
    }

    /**
     * 协议显示但未勾选
     */
    private boolean contractNotChecked() {
        // A hidden agreement row never blocks the user, so this returns false whatever the
        // checkbox state is.
        return contractContainer.getVisibility() == View.VISIBLE && !checkBox.isChecked();
    }
}
