/*
 * Keeps the arrival station number in HistorySendActivity.history.toStation equal to the trimmed
 * field text. Unlike the register number watcher, it applies no digit check and shows no error.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the arrival station number field into HistorySendActivity.history.toStation.ekinum on every edit.
 */
class ToEkinumWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    ToEkinumWatcher(HistorySendActivity activity, EditText editText) {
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
        // " 12 " is stored as "12", and "12a" is accepted as typed.
        HistorySendActivity.history.toStation.ekinum = editText.getText().toString().trim();
    }
}
