/*
 * Mirrors one EditText into the static HistorySendActivity.history.toStation.name2Kana. Only the
 * settled text matters, so the before and on callbacks are left empty and afterTextChanged does
 * the write.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the arrival station sub name (kana) field into HistorySendActivity.history.toStation.name2Kana on every edit.
 */
class ToSubNameKanaWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    ToSubNameKanaWatcher(HistorySendActivity activity, EditText editText) {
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
        // This takes the whole field from editText rather than the edited range in s, and trims
        // it, so "  abc " is stored as "abc" and blanks become "".
        HistorySendActivity.history.toStation.name2Kana = editText.getText().toString().trim();
    }
}
