// Stand-in for the VerificationCodeEditText library (com.jkb.vcedittext, served by no registry here): the code field's listener API.
package com.jkb.vcedittext;

public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {
        /** Called on every change of the text, with TextWatcher.onTextChanged's arguments. */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** Called once the text reaches the full code length. */
        void onInputCompleted(CharSequence s);
    }
}
