/*
 * Dialog click handler that prepares the save through the owner's AppHelper, then saves the held
 * value via MainActivity.nfcReader; the button index is not checked.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ConfirmClearListener implements DialogInterface.OnClickListener {

    final FileSaveClickListener owner;
    final String value;

    ConfirmClearListener(FileSaveClickListener owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.appHelper.prepareSave();
        MainActivity.nfcReader.saveToSDCard(this.value);
    }
}
