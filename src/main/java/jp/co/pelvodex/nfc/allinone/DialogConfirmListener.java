/*
 * Dialog button handler that resets the reader shared through MainActivity, then has the owning
 * listener's activity show its start message with false.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final CoinButtonListener owner;
    DialogConfirmListener(CoinButtonListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.nfcReader.reset();
        owner.activity.showStartMessage(false);
    }
}
