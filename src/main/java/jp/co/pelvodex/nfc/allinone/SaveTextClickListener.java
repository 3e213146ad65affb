/*
 * On a dialog click, stores the text typed into the input as the name of the card at
 * owner.card[0], through a CardHistory opened with PastSelectActivity.currentActivity and the
 * reader's history key.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveTextClickListener implements DialogInterface.OnClickListener {
    final PastHistoryDialog owner;
    final EditText input;

    SaveTextClickListener(PastHistoryDialog owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        new CardHistory(PastSelectActivity.currentActivity, MainActivity.nfcReader.getHistoryKey())
                .updateCardName(this.owner.card[0], this.input.getText().toString());
    }
}
