package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the departure station sub name (kana) field into HistorySendActivity.history.fromStation.name2Kana on every edit.
 */
class FromSubNameKanaWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    FromSubNameKanaWatcher(HistorySendActivity activity, EditText editText) {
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
        HistorySendActivity.history.fromStation.name2Kana = editText.getText().toString().trim();
    }
}
