/*
 * Copies the arrival address field into the static HistorySendActivity.history record after each
 * change. The value is written into history.toStation, and both objects must exist when the user
 * edits.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the arrival station address field into HistorySendActivity.history.toStation.addr on every edit.
 */
class ToAddrWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    ToAddrWatcher(HistorySendActivity activity, EditText editText) {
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
        // A null history or toStation throws NullPointerException here; " abc " is stored as
        // "abc".
        HistorySendActivity.history.toStation.addr = editText.getText().toString().trim();
    }
}
