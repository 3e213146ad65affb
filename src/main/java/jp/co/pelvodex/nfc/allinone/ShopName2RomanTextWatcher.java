/*
 * Copies the EditText's trimmed text into the shared static SalesSendActivity.shopData.shop2r
 * after each change, while beforeTextChanged and onTextChanged do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the shop name 2 (romaji) field into SalesSendActivity.shopData.shop2r on every edit.
 */
class ShopName2RomanTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ShopName2RomanTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Reads editText rather than s and trims it, so a cleared field stores "". shopData must
        // already be set, or this throws NullPointerException.
        SalesSendActivity.shopData.shop2r = editText.getText().toString().trim();
    }
}
