/*
 * Text watcher for the kana form of the departure station's extended name; only afterTextChanged
 * acts, the other two callbacks are empty.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the departure station extended name (kana) field into HistorySendActivity.history.fromStation.name3Kana on every edit.
 */
class FromExtNameKanaWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    FromExtNameKanaWatcher(HistorySendActivity activity, EditText editText) {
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
        // Takes the text from editText, not from s, and trims it; a field of only blanks stores
        // "", and a null history or fromStation makes this throw.
        HistorySendActivity.history.fromStation.name3Kana = editText.getText().toString().trim();
    }
}
