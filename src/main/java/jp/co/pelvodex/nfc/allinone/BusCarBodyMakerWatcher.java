/*
 * Keeps one field of the shared static car record in step with its EditText, so other code can
 * read the value without the view.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the body maker field into GateBusSendActivity.car.bodyMaker on every edit.
 */
class BusCarBodyMakerWatcher implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText editText;

    BusCarBodyMakerWatcher(GateBusSendActivity activity, EditText editText) {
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
        // Trims first, so "  ABC " is stored as "ABC" and spaces alone as ""; car must be non-null
        // before the first edit, and editText, not s, is read.
        GateBusSendActivity.car.bodyMaker = editText.getText().toString().trim();
    }
}
