package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the departure station sub name (romaji) field into HistorySendActivity.history.fromStation.name2Roma on every edit.
 */
class FromSubNameRomaWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    FromSubNameRomaWatcher(HistorySendActivity activity, EditText editText) {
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
        HistorySendActivity.history.fromStation.name2Roma = editText.getText().toString().trim();
    }
}
