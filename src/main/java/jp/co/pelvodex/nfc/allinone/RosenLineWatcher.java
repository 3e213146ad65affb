/*
 * Copies the EditText's trimmed text into the shared static HistorySendActivity.history.line after
 * each change, while beforeTextChanged and onTextChanged do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the route line name field into HistorySendActivity.history.line on every edit.
 */
class RosenLineWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    RosenLineWatcher(HistorySendActivity activity, EditText editText) {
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
        // Reads editText rather than s and trims it, so a cleared field stores "". history must
        // already be set, or this throws NullPointerException.
        HistorySendActivity.history.line = editText.getText().toString().trim();
    }
}
