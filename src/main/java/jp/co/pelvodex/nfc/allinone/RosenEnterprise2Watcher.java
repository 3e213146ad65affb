/*
 * Copies the EditText's trimmed text into the shared static HistorySendActivity.history.company2
 * after each change. Unlike RosenEnterprise1Watcher, it leaves sendState and the send button
 * alone.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the route operator name 2 field into HistorySendActivity.history.company2 on every edit.
 */
class RosenEnterprise2Watcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    RosenEnterprise2Watcher(HistorySendActivity activity, EditText editText) {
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
        HistorySendActivity.history.company2 = editText.getText().toString().trim();
    }
}
