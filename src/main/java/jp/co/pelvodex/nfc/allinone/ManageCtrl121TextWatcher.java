/*
 * Copies the trimmed text of one EditText into the static SalesSendActivity.shopData.kanriCtrl10
 * after each change, so shared shop data follows the field without a separate save step.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the management control 1-1 field into SalesSendActivity.shopData.kanriCtrl10 on every edit.
 */
class ManageCtrl121TextWatcher implements TextWatcher {
    final SalesSendActivity activity;
    final EditText editText;

    ManageCtrl121TextWatcher(SalesSendActivity activity, EditText editText) {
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
        // Reads the whole field instead of the changed range, so "  7 " is stored as "7" and a
        // cleared field stores an empty string; shopData must be set before the first edit.
        SalesSendActivity.shopData.kanriCtrl10 = editText.getText().toString().trim();
    }
}
