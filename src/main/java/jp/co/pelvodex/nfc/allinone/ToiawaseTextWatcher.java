/*
 * Keeps formState.messageEmpty in step with the watched text after each edit, true when the text
 * is empty and false otherwise. It then calls updateSendButton so the send button follows. The
 * before and during callbacks are left empty because only the finished text matters.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;

class ToiawaseTextWatcher implements TextWatcher {
    final ToiawaseSendActivity activity;

    ToiawaseTextWatcher(ToiawaseSendActivity toiawaseSendActivity) {
        this.activity = toiawaseSendActivity;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        ToiawaseSendActivity.FormState formState;
        if (editable.length() == 0) {
            formState = this.activity.formState;
            formState.messageEmpty = true;
        } else {
            formState = this.activity.formState;
            formState.messageEmpty = false;
        }
        this.activity.updateSendButton();
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
