/*
 * Opens the shared reader's input dialog for the given edit text, on the static
 * GateBusSendActivity.activity rather than the stored field, with null as the third argument.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class SendButtonClickListener implements View.OnClickListener {
    final GateBusSendActivity activity;
    final EditText editText;

    SendButtonClickListener(GateBusSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void onClick(View v) {
        MainActivity.nfcReader.showInputDialog(GateBusSendActivity.activity, this.editText, null);
    }
}
