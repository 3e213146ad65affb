/*
 * Keeps the static shopData.sprwidNumber2 equal to the trimmed SPRWID number 2 input. Only
 * afterTextChanged acts, and shopData must be set before the first edit.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the SPRWID number 2 field into SalesSendActivity.shopData.sprwidNumber2 on every edit.
 */
class Sprwid2TextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    Sprwid2TextWatcher(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the held field rather than the argument, so a value of " 7 " is stored as "7".
        SalesSendActivity.shopData.sprwidNumber2 = editText.getText().toString().trim();
    }
}
