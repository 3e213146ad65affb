/*
 * Text watcher for the departure station's extended name; nothing happens before or during the
 * change, only after it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the departure station extended name field into HistorySendActivity.history.fromStation.name3 on every edit.
 */
class FromExtNameWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    FromExtNameWatcher(HistorySendActivity activity, EditText editText) {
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
        // Trims before storing, so leading and trailing blanks are dropped;
        // HistorySendActivity.history and its fromStation must be non-null before the field is
        // first edited.
        HistorySendActivity.history.fromStation.name3 = editText.getText().toString().trim();
    }
}
