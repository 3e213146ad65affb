package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Card name field of NfcDumpSendActivity: the dump can only be sent with a card name, so the send
 * button follows whether the field holds more than blanks.
 */
class DumpNameWatcher implements TextWatcher {
    final NfcDumpSendActivity activity;

    DumpNameWatcher(NfcDumpSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Button button = (Button) activity.findViewById(R.id.buttonSend);
        if (button != null) {
            button.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
