/*
 * Mirrors the stop extended name kana input into the static station.name3Kana whenever the text
 * changes. Only afterTextChanged does work, and it depends on GateBusSendActivity.station being
 * set beforehand.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the stop extended name (kana) field into GateBusSendActivity.station.name3Kana on every edit.
 */
class StationExtNameKanaWatcher implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText editText;

    StationExtNameKanaWatcher(GateBusSendActivity activity, EditText editText) {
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
        // Trims the held field's text and ignores the argument, so leading or trailing spaces
        // never reach name3Kana.
        GateBusSendActivity.station.name3Kana = editText.getText().toString().trim();
    }
}
