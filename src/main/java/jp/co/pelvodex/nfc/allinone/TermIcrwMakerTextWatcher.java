/*
 * Mirrors the IC reader/writer maker input into the static shopData.icrwMaker after every edit.
 * Only afterTextChanged does work, so SalesSendActivity.shopData must be set before the field is
 * first changed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the IC reader/writer maker field into SalesSendActivity.shopData.icrwMaker on every edit.
 */
class TermIcrwMakerTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    TermIcrwMakerTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Reads and trims the held field, not the Editable argument, so " Maker " is stored as
        // "Maker".
        SalesSendActivity.shopData.icrwMaker = editText.getText().toString().trim();
    }
}
