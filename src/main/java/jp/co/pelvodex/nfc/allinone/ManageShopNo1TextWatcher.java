/*
 * Copies the EditText's trimmed text into the shared static SalesSendActivity.shopData.kanriShop2
 * after each change, while beforeTextChanged and onTextChanged do nothing, so only the text left
 * by the latest edit is kept.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the management shop number 1 field into SalesSendActivity.shopData.kanriShop2 on every edit.
 */
class ManageShopNo1TextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ManageShopNo1TextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Reads editText rather than s and trims it, so " A12 " is stored as "A12" and a cleared
        // field stores "". shopData must already be set, or this throws NullPointerException.
        SalesSendActivity.shopData.kanriShop2 = editText.getText().toString().trim();
    }
}
