/*
 * Copies the EditText's trimmed text into the shared static SalesSendActivity.shopData.shop1r
 * after each change, while beforeTextChanged and onTextChanged do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the shop name 1 (romaji) field into SalesSendActivity.shopData.shop1r on every edit.
 */
class ShopName1RomanTextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ShopName1RomanTextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Reads editText rather than s and trims it, so " Sakura " becomes "Sakura" and a cleared
        // field stores "". shopData must already be set, or this throws NullPointerException.
        SalesSendActivity.shopData.shop1r = editText.getText().toString().trim();
    }
}
