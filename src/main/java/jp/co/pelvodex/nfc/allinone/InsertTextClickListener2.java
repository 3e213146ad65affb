/*
 * Inserts the chosen dialog item into the edit text and appends it to the shared history's
 * destination name2Roma.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class InsertTextClickListener2 implements DialogInterface.OnClickListener {
    final MacronAlphabetClickListener2 listener;
    final String[] items;

    InsertTextClickListener2(MacronAlphabetClickListener2 listener, String[] strArr) {
        this.listener = listener;
        this.items = strArr;
    }

    public void onClick(DialogInterface dialog, int which) {
        HistorySendActivity.HistoryData.StationInfo stationInfo = HistorySendActivity.history.toStation;
        // name2Roma always gets the text at its end, while the edit text replaces its selection or
        // inserts at the cursor.
        stationInfo.name2Roma += this.items[which];
        this.listener.editText.getText().replace(this.listener.editText.getSelectionStart(), this.listener.editText.getSelectionEnd(), this.items[which]);
    }
}
