package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores the stop coordinates field into GateBusSendActivity.station.coordinates on every edit.
 */
class StationPositionWatcher implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText editText;

    StationPositionWatcher(GateBusSendActivity activity, EditText editText) {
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
        // One coordinate per line in the field; stored joined by "|" without blank lines.
        StringBuilder joined = new StringBuilder();
        for (String line : editText.getText().toString().split("\n")) {
            line = line.trim();
            if (line.length() == 0) continue;
            if (joined.length() > 0) joined.append("|");
            joined.append(line);
        }
        GateBusSendActivity.station.coordinates = joined.toString();
    }
}
