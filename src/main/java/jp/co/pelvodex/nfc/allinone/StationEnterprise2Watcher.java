/*
 * Keeps station.enterprise2 in GateBusSendActivity equal to the trimmed operator name 2 input. The
 * before and during callbacks are empty, so the value is written once per change.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the stop operator name 2 field into GateBusSendActivity.station.enterprise2 on every edit.
 */
class StationEnterprise2Watcher implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText editText;

    StationEnterprise2Watcher(GateBusSendActivity activity, EditText editText) {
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
        // Trimmed copy of the field, so "Bus Co " is stored as "Bus Co". A null station throws
        // here.
        GateBusSendActivity.station.enterprise2 = editText.getText().toString().trim();
    }
}
