/*
 * Copies the SPRWID number 1 input into the static shopData.sprwidNumber1a after every change.
 * Sprwid1FocusListener separately checks the field with updateSprwidHint when focus leaves it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the SPRWID number 1 field into SalesSendActivity.shopData.sprwidNumber1a on every edit.
 */
class Sprwid1TextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    Sprwid1TextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Trims the whole text of the held field, ignoring the Editable argument, so "12 " is
        // stored as "12".
        SalesSendActivity.shopData.sprwidNumber1a = editText.getText().toString().trim();
    }
}
