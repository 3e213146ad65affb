/*
 * Copies the trimmed text of one EditText into the static SalesSendActivity.shopData.kanriShop4
 * after each change, so the shared shop data tracks this field.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the management register spare field field into SalesSendActivity.shopData.kanriShop4 on every edit.
 */
class ManageRegiYobiTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ManageRegiYobiTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Trim removes surrounding whitespace, so "  01 " is stored as "01" and a blank field as
        // "". The value is overwritten on every keystroke.
        SalesSendActivity.shopData.kanriShop4 = editText.getText().toString().trim();
    }
}
