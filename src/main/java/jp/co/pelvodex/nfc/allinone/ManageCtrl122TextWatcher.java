/*
 * Copies the trimmed text of one EditText into the static SalesSendActivity.shopData.kanriCtrl11
 * after each change, so the shared shop data tracks the field as it is typed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the management control 1-2 field into SalesSendActivity.shopData.kanriCtrl11 on every edit.
 */
class ManageCtrl122TextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ManageCtrl122TextWatcher(SalesSendActivity activity, EditText editText) {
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
        // The value is taken from the whole field, not the changed range, and trim removes outer
        // whitespace: " AB " becomes "AB". A null shopData makes this throw NullPointerException.
        SalesSendActivity.shopData.kanriCtrl11 = editText.getText().toString().trim();
    }
}
