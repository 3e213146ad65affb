/*
 * Keeps the register product number in SalesSendActivity.shopData matching its field after every
 * edit. The preset buttons clear this field with setText(""), which is itself an edit.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the register product number field into SalesSendActivity.shopData.termRegiProductNo on every edit.
 */
class TermRegiProdNoTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    TermRegiProdNoTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // " 123 " is stored as "123"; a cleared field stores "".
        SalesSendActivity.shopData.termRegiProductNo = editText.getText().toString().trim();
    }
}
