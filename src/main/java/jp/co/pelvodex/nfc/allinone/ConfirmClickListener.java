/*
 * Dialog button handler that, whichever button it is attached to, hands the text given at
 * construction to the shared reader's saveToFile.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final FileSaveClickListener host;
    final String text;

    ConfirmClickListener(FileSaveClickListener host, String text) {
        this.host = host;
        this.text = text;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.nfcReader.saveToFile(this.text);
    }
}
