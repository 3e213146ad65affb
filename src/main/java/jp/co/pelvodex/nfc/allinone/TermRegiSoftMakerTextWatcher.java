/*
 * Writes the register software maker field into the static SalesSendActivity.shopData record after
 * each change. The value is never checked, so shopData holds exactly what was typed, apart from
 * outer whitespace.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the register software maker field into SalesSendActivity.shopData.termRegiSoftMaker on every edit.
 */
class TermRegiSoftMakerTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    TermRegiSoftMakerTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // The text comes from editText and is trimmed, so " TEC " is stored as "TEC".
        SalesSendActivity.shopData.termRegiSoftMaker = editText.getText().toString().trim();
    }
}
