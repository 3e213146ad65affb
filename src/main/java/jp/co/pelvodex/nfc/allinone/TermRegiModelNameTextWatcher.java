/*
 * Copies the register model name field into SalesSendActivity.shopData after each change, so the
 * static shared record follows both typing and preset values. Only afterTextChanged has a body.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the register model name field into SalesSendActivity.shopData.termRegiModelName on every edit.
 */
class TermRegiModelNameTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    TermRegiModelNameTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Outer whitespace is dropped, so " CV-711A " becomes "CV-711A"; blank input leaves an
        // empty string.
        SalesSendActivity.shopData.termRegiModelName = editText.getText().toString().trim();
    }
}
