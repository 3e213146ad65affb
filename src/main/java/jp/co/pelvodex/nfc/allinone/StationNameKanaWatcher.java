/*
 * Keeps station.name1Kana in GateBusSendActivity equal to the trimmed stop name kana input. Only
 * afterTextChanged acts, and the static station must exist before the first keystroke.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the stop name (kana) field into GateBusSendActivity.station.name1Kana on every edit.
 */
class StationNameKanaWatcher implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText editText;

    StationNameKanaWatcher(GateBusSendActivity activity, EditText editText) {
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
        // Uses the held field, not the Editable argument, so the value stored is the full trimmed
        // text of that field.
        GateBusSendActivity.station.name1Kana = editText.getText().toString().trim();
    }
}
