/*
 * Copies the EditText's full text into the shared static HistorySendActivity.history.remarks after
 * each change, while the two earlier TextWatcher callbacks do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the remarks field into HistorySendActivity.history.remarks on every edit.
 */
class RemarksWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    RemarksWatcher(HistorySendActivity activity, EditText editText) {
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
        // Unlike the other history fields in this package, the text is not trimmed, so " late bus
        // " keeps its spaces. history must already be set, or this throws NullPointerException.
        HistorySendActivity.history.remarks = editText.getText().toString();
    }
}
