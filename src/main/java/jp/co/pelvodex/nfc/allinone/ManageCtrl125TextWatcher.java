/*
 * Copies the trimmed text of one EditText into the static SalesSendActivity.shopData.kanriCtrl14
 * after each change, so the shop data follows the field without an explicit save.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the management control 1-5 field into SalesSendActivity.shopData.kanriCtrl14 on every edit.
 */
class ManageCtrl125TextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ManageCtrl125TextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Re-reads the full text on each change rather than the changed part. "  x  " is stored as
        // "x", and a blank field stores an empty string.
        SalesSendActivity.shopData.kanriCtrl14 = editText.getText().toString().trim();
    }
}
