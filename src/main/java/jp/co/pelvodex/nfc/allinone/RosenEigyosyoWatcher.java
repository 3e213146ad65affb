/*
 * Copies the EditText's trimmed text into the shared static HistorySendActivity.history.office
 * after each change, while beforeTextChanged and onTextChanged do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the route sales office field into HistorySendActivity.history.office on every edit.
 */
class RosenEigyosyoWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    RosenEigyosyoWatcher(HistorySendActivity activity, EditText editText) {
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
        // Reads editText rather than s and trims it, so " East " becomes "East" and a cleared
        // field stores "". history must already be set, or this throws NullPointerException.
        HistorySendActivity.history.office = editText.getText().toString().trim();
    }
}
