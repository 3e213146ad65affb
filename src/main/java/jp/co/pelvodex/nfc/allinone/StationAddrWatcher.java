/*
 * Copies the stop address input into the static GateBusSendActivity.station on every change. Only
 * afterTextChanged acts, so station must be set before the field is edited.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the stop address field into GateBusSendActivity.station.address on every edit.
 */
class StationAddrWatcher implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText editText;

    StationAddrWatcher(GateBusSendActivity activity, EditText editText) {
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
        // Reads the held field rather than the Editable argument, and a field of only spaces
        // stores an empty string.
        GateBusSendActivity.station.address = editText.getText().toString().trim();
    }
}
