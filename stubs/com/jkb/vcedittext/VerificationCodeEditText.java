// Stand-in for the VerificationCodeEditText library (com.jkb.vcedittext, served by no registry here): a code field that reports completion.
package com.jkb.vcedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** The code length is android:maxLength, 6 when not set. */
public class VerificationCodeEditText extends EditText implements VerificationAction {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_LENGTH = 6;

    private int codeLength = DEFAULT_LENGTH;
    private OnVerificationCodeChangedListener listener;
    private boolean completed;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            codeLength = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
        }
        if (codeLength <= 0) codeLength = DEFAULT_LENGTH;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        addTextChangedListener(new CodeWatcher());
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        this.listener = listener;
    }

    private class CodeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) listener.onVerCodeChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() < codeLength) {
                completed = false;
                return;
            }
            // Marked before the call: the listener may clear the text, which re-arms it.
            if (!completed) {
                completed = true;
                if (listener != null) listener.onInputCompleted(s);
            }
        }
    }
}
