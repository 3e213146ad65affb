/*
 * Mirrors the reader software maker field into the static SalesSendActivity.shopData record after
 * every change. Nothing is validated; whatever the user types is kept, apart from outer
 * whitespace.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the IC reader/writer software maker field into SalesSendActivity.shopData.icrwSoftMaker on every edit.
 */
class TermIcrwSoftMakerTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    TermIcrwSoftMakerTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Reads the current field text instead of the Editable argument, so " Panasonic" is stored
        // as "Panasonic".
        SalesSendActivity.shopData.icrwSoftMaker = editText.getText().toString().trim();
    }
}
